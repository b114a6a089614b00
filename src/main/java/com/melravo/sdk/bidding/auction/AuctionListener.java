package com.melravo.sdk.bidding.auction;

import com.melravo.sdk.bidding.dtos.RemoteBid;

import java.util.List;

/**
 * Gets the bids of a remote auction once it finishes; an empty list when it failed or timed out.
 */
public interface AuctionListener {
    /**
     * An empty list is a normal result; treat it as no bids.
     */
    void onAuctionCompleted(List<RemoteBid> remoteBids);
}
