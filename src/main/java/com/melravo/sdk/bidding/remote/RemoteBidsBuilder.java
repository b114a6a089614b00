/*
 * Turns the HTTP reply of an auction request into a RemoteAuctionResult, falling back to a result
 * with no bids when the reply is missing, has an empty body or is not valid JSON.
 */
package com.melravo.sdk.bidding.remote;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melravo.sdk.bidding.dtos.RemoteAuctionResult;
import com.melravo.sdk.bidding.dtos.RemoteBid;
import com.melravo.sdk.bidding.http.client.HttpResponse;
import com.melravo.sdk.bidding.http.util.HttpStatusCode;
import com.melravo.sdk.common.Logger;

import java.util.LinkedList;

/**
 * Creating an Auction information from Http Server response.
 */

public class RemoteBidsBuilder {
    private static final Gson gson = new Gson();

    protected static RemoteAuctionResult get(String auctionId, HttpResponse auctionResponse, long timeStart) {
        // Latency covers everything since timeStart, e.g. a start at 1000 and a finish at 1340
        // gives 340 ms.
        long latency = System.currentTimeMillis() - timeStart;
        LinkedList<RemoteBid> remoteBids = new LinkedList<>();
        if (auctionResponse == null) {
            Logger.info("Got empty http response from Server!");
            // The fallback keeps the auction ID and latency so callers still get a non-null
            // result.
            return new RemoteAuctionResult(auctionId, "", remoteBids, latency);
        }
        Logger.info(getBidderLogMessage(auctionResponse.getStatus(), latency));

        String responseJson = auctionResponse.getBodyAsString();

        if (responseJson != null && !responseJson.isEmpty()) {
            Logger.info("Bid response from Server (" + auctionResponse.getUrl() + "): " + responseJson);
            try {
                RemoteAuctionResult remoteAuction = gson.fromJson(responseJson, RemoteAuctionResult.class);
                // The parsed object replaces the fallback entirely, so its auction ID comes from
                // the server's JSON.
                remoteAuction.setLatency(latency);
                return remoteAuction;
            } catch (JsonSyntaxException e) {
                // Parse errors fall through to the fallback result below.
                Logger.error("Failed to parse response json.", e);
            }
        } else {
            Logger.warn(getBidderErrorMessage(auctionResponse.getStatus()));
        }
        return new RemoteAuctionResult(auctionId, "", remoteBids, latency);
    }

    private static String getBidderErrorMessage(int statusCode) {
        // The warning text comes from HttpStatusCode's entry for the status.
        return HttpStatusCode.getValue(statusCode).getErrorMessage();
    }

    private static String getBidderLogMessage(int statusCode, long latency) {
        return "Bid request for remote finished. HTTP status: " + statusCode + ". Time taken: " + latency + "ms";
    }
}
