/*
 * Immutable bidder for an app ID, placement ID and bid token. Lombok generates a constructor
 * taking those three in field order, the getters, toString, and equals/hashCode based on all of
 * them.
 */
package com.melravo.sdk.bidding.bidders;

import com.melravo.sdk.bidding.dtos.BidRequest;
import com.melravo.sdk.bidding.dtos.BidderType;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@ToString
@EqualsAndHashCode
public final class IronSourceBidder implements AuctionBidder {

    @Getter
    private final String appId;

    @Getter
    private final String placementId;

    @Getter
    private final String bidToken;

    @Override
    public BidRequest getPayload() {
        return BidRequest.builder()
                .appId(appId)
                .adUnitId(placementId)
                .biddingToken(bidToken)
                .build();
    }

    @Override
    public String getBidderName() {
        return "IRONSOURCE_BIDDER";
    }

    @Override
    public BidderType getBidderType() {
        return BidderType.IRONSOURCE;
    }
}
