/*
 * Bidder identifiers, used as keys for per-bidder request data.
 */
package com.melravo.sdk.bidding.dtos;

public enum BidderType {

    ADCOLONY,
    FACEBOOK,
    IRONSOURCE,
    VUNGLE,
    UNITY;
}
