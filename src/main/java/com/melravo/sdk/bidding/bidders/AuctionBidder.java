/*
 * Contract for every bidder: a request payload, a fixed name and a type constant.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;

public interface AuctionBidder {
    BidRequest getPayload();

    String getBidderName();

    BidderType getBidderType();
}
