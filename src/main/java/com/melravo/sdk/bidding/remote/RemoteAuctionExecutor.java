package com.melravo.sdk.bidding.remote;

import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;
import com.melravo.sdk.mediation.AuctionSettings;

/**
 * RemoteAuctionExecutor is responsible for sending and receiving requests from
 * the remote/server/cloud to perform an auction.
 */

public interface RemoteAuctionExecutor {

    /**
     * Launches an auction through the Remote Server with the given settings.
     *
     * @param auctionId The auction ID of the app.
     * @param settings  The settings of the app.
     * @return good {@link RemoteAuctionResult} by the Remote Server's bid, empty {@link RemoteAuctionResult} otherwise. See {@link RemoteAuctionResult}.
     */
    RemoteAuctionResult requestBids(String auctionId, AuctionSettings settings);

    /**
     * Update the remote http server
     *
     * @param auctionId Unique auction id as string type.
     * @param won       The state of the auction,
     *                  "true" when the server is the winning bid,
     *                  "false" otherwise
     * @param bidPrice  The bid price by the remote bidder.
     */
    void notifyAuctionWinner(String auctionId, boolean won, double bidPrice);
}
