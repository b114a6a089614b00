package com.melravo.sdk.mediation;

/**
 * A provider whose network takes part in auctions with a bidder token.
 */
public interface BidderTokenProvider {
    /**
     * The token this bidder takes part in auctions with.
     */
    String getBidderToken();
}
