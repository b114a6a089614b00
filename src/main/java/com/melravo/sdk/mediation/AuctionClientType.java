/*
 * Selects MockAuctionClient or RemoteAuctionClient in AuctionClientFactory.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AuctionClientType implements Proguard.Keep {
    MOCK,
    REMOTE
}
