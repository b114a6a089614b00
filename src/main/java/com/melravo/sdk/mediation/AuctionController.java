/*
 * Owns one Auction for each ad type that has bidders; each auction's context has its own
 * AuctionSettings and a random 12-character alphanumeric id. requestAuction starts a type's
 * auction and wraps the listener, so a completed result is stored before it is passed on.
 * getWinnerAdMarkup later reads that stored result, but only while the auction's state says it
 * holds one. Lifecycle calls forward to the auction: a shown ad reports the display winner, a
 * failed or expired load discards it, and onResult reports win or loss with the clearing rpm.
 * Types with no auction are ignored everywhere.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import com.melravo.sdk.common.StringGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One auction per ad type; keeps each type's last result for the winner's ad markup. Without
 * auction instructions it holds none.
 */
class AuctionController {
    /**
     * Written only by the constructor, so later lookups read a fixed map.
     */
    private final Map<AdType, Auction> auctions = new HashMap<>();
    /**
     * Written from auction callbacks, so each access locks the map.
     */
    private final Map<AdType, AuctionClient.AuctionResult> results = new HashMap<>();

    /**
     * Holds no auctions: every method does nothing and getState returns NOT_STARTED.
     */
    AuctionController() {
    }

    AuctionController(Activity activity, Map<AdType, List<AuctionClient.Bidder>> biddersPerAdType,
                      String auctionUrl, AuctionClientType clientType, String auctionConfig,
                      long auctionTimeoutMs, boolean isInTestMode) {
        for (Map.Entry<AdType, List<AuctionClient.Bidder>> entry : biddersPerAdType.entrySet()) {
            AuctionSettings settings = new AuctionSettings(activity.getApplicationContext(), entry.getKey(),
                    auctionUrl, auctionConfig, auctionTimeoutMs, isInTestMode);
            auctions.put(entry.getKey(), new Auction(new Auction.AuctionContext(activity,
                    StringGenerator.generate(StringGenerator.AlphaBet.ALPHANUMERIC, 12),
                    clientType, entry.getValue(), settings)));
        }
    }

    void start(AuctionClient.AuctionListener listener) {
        // Iterates in HashMap order, so which type starts first is unspecified.
        for (AdType adType : auctions.keySet()) {
            requestAuction(adType, listener);
        }
    }

    void requestAuction(AdType adType, AuctionClient.AuctionListener listener) {
        Auction auction = auctions.get(adType);
        // A type without bidders has no auction, and its listener gets no callback at all.
        if (auction == null) {
            return;
        }
        auction.start(new AuctionClient.AuctionListener() {
            @Override
            public void onAuctionFailed(AdType type, String reason) {
                listener.onAuctionFailed(type, reason);
            }

            @Override
            public void onAuctionComplete(AuctionClient.AuctionResult result) {
                // The result is stored before notifying, so it is in place when the listener runs.
                synchronized (results) {
                    results.put(adType, result);
                }
                listener.onAuctionComplete(result);
            }
        });
    }

    void onAdShown(AdType adType) {
        Auction auction = auctions.get(adType);
        if (auction != null) {
            auction.reportDisplayWinner();
        }
    }

    void onAdExpired(AdType adType) {
        // Expiry is handled exactly like a failed load: the auction is discarded.
        onLoadFailed(adType);
    }

    void onLoadFailed(AdType adType) {
        Auction auction = auctions.get(adType);
        if (auction != null) {
            auction.discard();
        }
    }

    /**
     * The winning bid's ad markup while the type's auction holds a result, else null.
     */
    String getWinnerAdMarkup(AdType adType) {
        Auction.State state = getState(adType);
        // Any other state gives null, even though results are never removed and an old result may
        // still be stored.
        if (state != Auction.State.RECEIVED_RESULT && state != Auction.State.WIN_LOSE_REPORTED) {
            return null;
        }
        AuctionClient.AuctionResult result;
        synchronized (results) {
            result = results.get(adType);
        }
        AuctionClient.Bid winner = result == null ? null : result.getWinner();
        // Also null when the result had no bids.
        return winner == null ? null : winner.getAdMarkup();
    }

    Auction.State getState(AdType adType) {
        Auction auction = auctions.get(adType);
        // A missing auction reads as NOT_STARTED.
        return auction == null ? Auction.State.NOT_STARTED : auction.getState();
    }

    void onResult(AdType adType, boolean winnerLoaded, double clearingRpm) {
        Auction auction = auctions.get(adType);
        if (auction != null) {
            auction.reportWinLose(winnerLoaded, clearingRpm);
        }
    }
}
