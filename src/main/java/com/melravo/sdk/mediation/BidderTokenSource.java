package com.melravo.sdk.mediation;

/**
 * The name some providers use for a bidder token provider; they take part in auctions too.
 */
public interface BidderTokenSource extends BidderTokenProvider {
}
