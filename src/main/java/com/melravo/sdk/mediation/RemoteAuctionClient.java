/*
 * Runs one remote auction per start call. Each Bidder in the context becomes an AuctionBidder of
 * its network, fed with that network's token. The auction is sent to the settings' auction URL,
 * and the returned bids are matched back to their Bidder by bidder name. init must be called
 * before start, because start reads the stored context. reportWinLose passes the outcome to the
 * auction built by the last start.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.bidding.auction.InHouseBiddingAuction;
import com.melravo.sdk.bidding.bidders.AdcolonyBidder;
import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.bidders.FacebookBidder;
import com.melravo.sdk.bidding.bidders.IronSourceBidder;
import com.melravo.sdk.bidding.bidders.UnityBidder;
import com.melravo.sdk.bidding.bidders.VungleBidder;
import com.melravo.sdk.bidding.dtos.RemoteBid;
import com.melravo.sdk.bidding.utils.MultiAsyncTaskExecutor;
import com.melravo.sdk.common.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The remote in-house bidding auction: one bidder per auction source, with its provider's bidder
 * token, bid for at the instructions' auction URL. Bids come in CPM cents; a source's rpm is per
 * mille in whole units, so prices are divided by 100 on the way in and multiplied on the way out.
 */
class RemoteAuctionClient implements AuctionClient {
    private Auction.AuctionContext context;
    /**
     * Volatile because the executor thread writes it and reportWinLose can read it from another
     * thread.
     */
    private volatile InHouseBiddingAuction auction;

    @Override
    public void init(Auction.AuctionContext auctionContext) {
        this.context = auctionContext;
    }

    @Override
    public void start(final AuctionListener listener) {
        // Bidder tokens may wait for their network's initialization: gathered off the caller's
        // thread.
        MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                InHouseBiddingAuction.Builder builder = new InHouseBiddingAuction.Builder(context.settings);
                // Maps each AuctionBidder's name to its Bidder so returned bids can be traced
                // back. A later bidder with the same name replaces the earlier one.
                final Map<String, Bidder> biddersByName = new HashMap<>();
                for (Bidder bidder : context.bidders) {
                    AuctionBidder auctionBidder = newAuctionBidder(bidder);
                    // Sources of a network with no bidder are left out of the auction.
                    if (auctionBidder != null) {
                        biddersByName.put(auctionBidder.getBidderName(), bidder);
                        builder.addBidder(auctionBidder);
                    }
                }
                auction = builder.build();
                auction.startRemoteAuction(context.settings.getAuctionUrl(), new com.melravo.sdk.bidding.auction.AuctionListener() {
                    @Override
                    public void onAuctionCompleted(List<RemoteBid> remoteBids) {
                        List<Bid> bids = new ArrayList<>();
                        for (RemoteBid remoteBid : remoteBids) {
                            Bidder bidder = biddersByName.get(remoteBid.getBidderName());
                            // A bid is dropped when its bidder name is unknown or its price is
                            // null. A price of 300 becomes a Bid of 3.
                            if (bidder != null && remoteBid.getPrice() != null) {
                                bids.add(new Bid(bidder, remoteBid.getPrice() / 100, remoteBid.getAdMarkup()));
                            }
                        }
                        // Called even when every bid was dropped, with an empty list.
                        listener.onAuctionComplete(new AuctionResult(context.settings.getAdType(), bids));
                    }
                });
            }
        });
    }

    private static AuctionBidder newAuctionBidder(Bidder bidder) {
        WaterfallSource source = bidder.getInfo();
        // The token is fetched here, on the executor thread, for every source, including ones
        // whose network then gets no bidder.
        String token = bidder.getTokenProvider().getBidderToken();
        switch (source.network) {
            case FAN:
                return new FacebookBidder(source.appId, source.unitId, token);
            case VUNGLE:
                return new VungleBidder(source.appId, source.unitId, token);
            case UNITY:
                return new UnityBidder(source.appId, source.unitId, token);
            case IRONSOURCE:
                return new IronSourceBidder(source.appId, source.unitId, token);
            case ADCOLONY:
                return new AdcolonyBidder(source.appId, source.unitId, token);
            default:
                Logger.warn("No bidder for " + source);
                return null;
        }
    }

    @Override
    public void reportWinLose(boolean won, double price) {
        // Ignored before the first auction is built. A price of 3 is reported as 300.
        if (auction != null) {
            auction.notifyAuctionWinner(won, price * 100);
        }
    }

    @Override
    public void cancel() {
        // Called once the winner showed: the round is over, nothing runs any more.
    }

    @Override
    public String getName() {
        return "REMOTE";
    }
}
