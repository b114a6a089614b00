/*
 * Runs one server-side bidding auction per instance. The nested Builder collects settings and
 * bidders. startRemoteAuction makes a remote executor for them and, on a background executor,
 * waits for RemoteAuctionRunner to return bids, then hands a copy to the listener.
 * notifyAuctionWinner later reports the outcome through that same executor under the same auction
 * ID, so it only sends something after a start has succeeded.
 */
package com.melravo.sdk.bidding.auction;

import android.text.TextUtils;

import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.dtos.RemoteBid;
import com.melravo.sdk.bidding.remote.RemoteAuctionExecutor;
import com.melravo.sdk.bidding.remote.RemoteBidder;
import com.melravo.sdk.bidding.utils.MultiAsyncTaskExecutor;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.StringGenerator;
import com.melravo.sdk.mediation.AuctionSettings;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class InHouseBiddingAuction {

    /**
     * A 12-character alphanumeric ID made once per instance; the same value goes to requestBids,
     * to the log lines and to notifyAuctionWinner.
     */
    private final String auctionId;
    private final AuctionSettings auctionSettings;
    private final List<AuctionBidder> bidderList;
    /**
     * Set only by a start that passes the URL check, so a call with an empty URL leaves it false
     * and a later call with a URL can still run.
     */
    private boolean auctionCalled;
    /**
     * Null until a start succeeds; notifyAuctionWinner reads it on its worker thread and sends
     * nothing while it is still null.
     */
    private RemoteAuctionExecutor remoteBidder;

    private InHouseBiddingAuction(AuctionSettings auctionSettings, List<AuctionBidder> bidders) {
        if (auctionSettings == null) {
            throw new IllegalArgumentException("Missing auction settings");
        }
        this.auctionSettings = auctionSettings;
        this.auctionCalled = false;
        this.bidderList = bidders;
        this.auctionId = StringGenerator.generate(StringGenerator.AlphaBet.ALPHANUMERIC, 12);
    }

    /**
     * Start running a remote auction for bidders given to the builder.
     * The collected bids are passed to the listener once the auction finishes.
     * May be called only once per instance.
     *
     * @param remoteAuctionBaseUrl - base URL of the remote server that runs the auction.
     */
    public void startRemoteAuction(final String remoteAuctionBaseUrl,  final AuctionListener listener) {
        boolean hasAuctionUrlBase = !TextUtils.isEmpty(remoteAuctionBaseUrl);
        // True only while no auction has started yet.
        boolean notStartedYet = !auctionCalled;

        Logger.check(hasAuctionUrlBase,
                "Failed to start remote auction: " +
                        "for running auction remotely, you have to supply the base URL of your bidding server that runs the auction");
        Logger.check(notStartedYet,
                "Multiple attempts to starting auction: " +
                        "you should not call startRemoteAuction more than once on a given instance." +
                        " Create a new instance of Auction and run startRemoteAuction.");

        // Both conditions are tested again here, so the auction starts only with a non-empty URL
        // and on the first accepted call, whatever the checks above do.
        if (hasAuctionUrlBase && !auctionCalled) {
            auctionCalled = true;
            Logger.info("Remote auction started. Auction ID: " + auctionId);

            remoteBidder = newRemoteAuctionExecutor(remoteAuctionBaseUrl, bidderList);
            MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    final long startTimeMillis = System.currentTimeMillis();
                    final List<RemoteBid> remoteBids = RemoteAuctionRunner.getRemoteBids(auctionId, remoteBidder, auctionSettings);
                    long timeMillis = System.currentTimeMillis() - startTimeMillis;
                    Logger.info("Auction finished after " + timeMillis  + "ms");
                    // Called on the executor thread, not the caller's. A failed or timed-out
                    // request still reaches the listener, as an empty list, and the list passed is
                    // always a fresh ArrayList.
                    listener.onAuctionCompleted(new ArrayList<RemoteBid>(remoteBids));
                }
            });
        }
    }

    /**
     * The report is sent off the caller's thread, and remoteBidder is read when the task runs, so
     * a call made before any successful start sends nothing.
     */
    public void notifyAuctionWinner(final boolean winnerLoadedSuccessfully, final double clearingPriceCpmCents) {
        MultiAsyncTaskExecutor.GENERAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (remoteBidder != null) {
                    remoteBidder.notifyAuctionWinner(auctionId, winnerLoadedSuccessfully, clearingPriceCpmCents);
                }
            }
        });
    }

    public static RemoteAuctionExecutor newRemoteAuctionExecutor(String remoteAuctionUrlBase, List<AuctionBidder> bidderList) {
        return new RemoteBidder.Builder()
                .setAuctionUrlBase(remoteAuctionUrlBase)
                .setBidders(bidderList)
                .build();
    }

    public static class Builder {
        private final AuctionSettings auctionSettings;
        private final List<AuctionBidder> bidders;

        public Builder(AuctionSettings auctionSettings) {
            this.auctionSettings = auctionSettings;
            bidders = new LinkedList<AuctionBidder>();
        }

        public Builder addBidder(AuctionBidder bidder) {
            if (bidder != null) {
                bidders.add(bidder);
            }
            return this;
        }

        /**
         * The builder's own list is handed over, so bidders added after build() also appear in
         * auctions already built; null settings make the constructor throw here.
         */
        public InHouseBiddingAuction build() {
            return new InHouseBiddingAuction(auctionSettings, bidders);
        }
    }
}
