/*
 * Runs a remote auction for a set of bidders and later reports its outcome to the same server.
 * requestBids builds a JSON payload from the shared Builder and the settings, posts it to the base
 * URL plus /auction, turns the reply into a RemoteAuctionResult, and stores a RemoteNotifier under
 * that auction ID. notifyAuctionWinner removes that notifier and uses it to post the outcome, so
 * it must come after requestBids for the same ID and works once per ID.
 */
package com.melravo.sdk.bidding.remote;

import com.google.gson.Gson;
import com.melravo.sdk.bidding.bidders.AuctionBidder;
import com.melravo.sdk.bidding.dtos.AuctionRequest;
import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;
import com.melravo.sdk.bidding.http.client.HttpResponse;
import com.melravo.sdk.bidding.http.util.RequestSender;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.mediation.AuctionSettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Used for managing external bidder.
 */

public class RemoteBidder implements RemoteAuctionExecutor {

    /**
     * This is the Builder itself, not a copy, so setter calls made on it after build() change the
     * URL and bidders this instance uses.
     */
    protected final Builder mBidderData;
    /**
     * Wrapped with Collections.synchronizedMap so each put and remove is atomic.
     */
    private final Map<String, RemoteNotifier> mRemoteNotifiers;

    private final Gson gson = new Gson();

    private RemoteBidder(Builder builder) {
        this.mBidderData = builder;
        mRemoteNotifiers = Collections.synchronizedMap(new HashMap<String, RemoteNotifier>());
    }

    /**
     * Zero or negative timeouts fall back to 10000 ms; otherwise the long is cast to int, so 2500
     * becomes 2500.
     */
    private int getRequestTimeout(AuctionSettings settings) {
        if (settings.getAuctionTimeoutMs() <= 0) {
            Logger.warn("Auction timeout setting recieved from the server is invalid! Use default 10sec timeout insted.");
            return 10 * 1000;
        }
        return (int) settings.getAuctionTimeoutMs();
    }

    synchronized String getPayload(String auctionId, AuctionSettings settings) {
        // Writes the auction ID into the shared builder before building the payload; synchronized
        // so concurrent calls cannot overwrite each other's ID.
        mBidderData.setAuctionId(auctionId);
        AuctionRequest auctionRequest = RemoteBidderPayloadBuilder.getPayload(mBidderData, settings);
        return gson.toJson(auctionRequest);
    }

    @Override
    public void notifyAuctionWinner(String auctionId, boolean won, double bidPrice) {
        // Removing rather than reading means a second call for the same ID finds null and only
        // logs an error.
        RemoteNotifier remoteNotifier = mRemoteNotifiers.remove(auctionId);
        if (remoteNotifier == null) {
            Logger.error("Remote Bidder did not get to initialize notifier", new Throwable());
        } else {
            remoteNotifier.notifyAuctionWinner(won, bidPrice);
        }
    }

    @Override
    public RemoteAuctionResult requestBids(String auctionId, AuctionSettings settings) {
        // Taken before the post, so RemoteBidsBuilder reports the full request time as latency.
        long timeStart = System.currentTimeMillis();
        HttpResponse auctionResponse = post(auctionId, settings);
        RemoteAuctionResult remoteAuctionResult = RemoteBidsBuilder.get(auctionId, auctionResponse, timeStart);
        // A notifier is stored even for the fallback result built when the request or parsing
        // fails.
        mRemoteNotifiers.put(auctionId, new RemoteNotifier(mBidderData.getAuctionUrlBase(), auctionId, remoteAuctionResult.getNotificationData()));
        return remoteAuctionResult;
    }

    private HttpResponse post(String auctionId, AuctionSettings settings) {
        String url = mBidderData.getAuctionUrlBase() + "/auction";
        int timeout = getRequestTimeout(settings);
        String payload = getPayload(auctionId, settings);
        return RequestSender.post(url, timeout, payload);
    }

    /**
     * Get builder to construct {@link RemoteBidder}
     */
    public static class Builder {

        /**
         * Defaults are empty, so an unset URL base yields just /auction.
         */
        private String mAuctionId = "";

        private String mAuctionUrlBase = "";

        private List<AuctionBidder> mBidders = new LinkedList<>();

        public Builder setAuctionId(String auctionId) {
            this.mAuctionId = auctionId;
            return this;
        }

        public Builder setAuctionUrlBase(String auctionUrlBase) {
            this.mAuctionUrlBase = auctionUrlBase;
            return this;
        }
        public String getAuctionId() {
            return mAuctionId;
        }

        public String getAuctionUrlBase() {
            return mAuctionUrlBase;
        }

        public List<AuctionBidder> getBidders() {
            return mBidders;
        }

        public Builder setBidders(List<AuctionBidder> bidders) {
            this.mBidders = bidders;
            return this;
        }

        /**
         * Creates {@link RemoteBidder} from builder.
         *
         * @return remote auction executor for performing auction on the remote.
         */
        public RemoteBidder build() {
            return new RemoteBidder(this);
        }
    }
}
