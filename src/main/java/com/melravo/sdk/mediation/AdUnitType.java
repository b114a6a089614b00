package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * PRICE units have a fixed rpm from the instructions; AUCTION units get theirs from an auction.
 */
public enum AdUnitType implements Proguard.Keep {
    PRICE,
    /**
     * Auction units load with the winning bid's ad markup.
     */
    AUCTION
}
