/*
 * Holds what one auction needs to report its outcome and posts it as JSON to the base URL plus
 * /notifyWinner.
 */
package com.melravo.sdk.bidding.remote;

import com.google.gson.Gson;
import com.melravo.sdk.bidding.dtos.AuctionWinnerNotification;
import com.melravo.sdk.bidding.http.util.RequestSender;

/**
 * Payload for managing ACK & aborting/losing the auction.
 */
class RemoteNotifier {

    private final Gson gson = new Gson();
    private final String mAuctionId;
    private final String mNotificationData;
    private final String mRemoteAuctionUrl;

    RemoteNotifier(String remoteAuctionUrlBase, String auctionId, String notificationData) {
        mAuctionId = auctionId;
        mRemoteAuctionUrl = remoteAuctionUrlBase;
        // Null notification data becomes an empty string, so the payload always carries a string.
        mNotificationData = notificationData == null ? "" : notificationData;
    }

    AuctionWinnerNotification buildAuctionWinnerPayload(boolean isWon, double bidPrice) {
        return new AuctionWinnerNotification(mAuctionId, mNotificationData, isWon, bidPrice);
    }

    public void notifyAuctionWinner(boolean isWon, double bidPrice) {
        String payload = gson.toJson(buildAuctionWinnerPayload(isWon, bidPrice));
        // Uses a fixed 2000 ms read timeout and ignores the response.
        RequestSender.post(mRemoteAuctionUrl + "/notifyWinner", 2000, payload);
    }
}
