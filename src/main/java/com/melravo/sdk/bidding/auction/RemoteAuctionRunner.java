/*
 * Runs the remote bid request under a deadline and turns every outcome into a list of bids. The
 * request runs on the scheduled executor while the calling thread blocks on its Future for the
 * auction timeout. Errors, timeouts and a missing bid list all come back as an empty list. Each
 * bid received is logged with its bidder name and price.
 */
package com.melravo.sdk.bidding.auction;

import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;
import com.melravo.sdk.bidding.dtos.RemoteBid;
import com.melravo.sdk.bidding.gen.Bid;
import com.melravo.sdk.bidding.remote.RemoteAuctionExecutor;
import com.melravo.sdk.bidding.utils.MultiAsyncTaskExecutor;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AuctionSettings;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class RemoteAuctionRunner {

    protected static List<RemoteBid> getRemoteBids(final String auctionId, final RemoteAuctionExecutor remoteAuctionExecutor, final AuctionSettings auctionSettings) {
        RemoteAuctionResult auctionResult = null;
        Future<RemoteAuctionResult> runnableFuture = MultiAsyncTaskExecutor.SCHEDULED_EXECUTOR.submit(new Callable<RemoteAuctionResult>() {
            @Override
            public RemoteAuctionResult call() {
                return remoteAuctionExecutor.requestBids(auctionId, auctionSettings);
            }
        });

        try {
            // Blocks for at most getAuctionTimeoutMs. With 500 ms and a server answering in 700
            // ms, get throws TimeoutException at about 500 ms and no bids are returned.
            auctionResult = runnableFuture.get(auctionSettings.getAuctionTimeoutMs(), TimeUnit.MILLISECONDS);
        } catch (ExecutionException | InterruptedException e) {
            Logger.error("An exception occurred when requesting remote bids for auction " + auctionId, e);
            addExceptionEventLog(auctionId, "Remote bidder", e);
        } catch (TimeoutException e) {
            // Asks for the still-running request to be interrupted; its late result is never read.
            runnableFuture.cancel(true);
            addTimeoutEventLog(auctionId, "Remote bidder");
            Logger.info("Auction ID: " + auctionId + " timed out after " + auctionSettings.getAuctionTimeoutMs() + "ms");
        }

        // Left null by either catch, so a failed or timed-out request yields an empty list rather
        // than null.
        if (auctionResult == null) {
            return new LinkedList<>();
        }

        List<RemoteBid> remoteBids = auctionResult.getAuctionBids();
        if (remoteBids == null) {
            return new LinkedList<>();
        }

        // Each RemoteBid is read through its Bid type for the name and price that are logged.
        for (Bid remoteBid : auctionResult.getAuctionBids()) {
            addSuccessEventLog(auctionId, remoteBid.getBidderName(), remoteBid.getPrice(), auctionResult.getLatency());
        }

        return remoteBids;
    }

    protected static void addExceptionEventLog(String auctionId, String bidderName, Exception e) {
        Logger.error(bidderName + " failed to get bid. Got exception", e);
    }

    protected static void addTimeoutEventLog(String auctionId, String bidderName) {
        Logger.info(bidderName + " timed out while getting a bid.");
    }

    protected static void addSuccessEventLog(String auctionId, String bidderName, Double bidPrice, long latencyMillis) {
        Logger.info(bidderName + " succeeded to get a bid. CPM cents: " + bidPrice);
    }
}
