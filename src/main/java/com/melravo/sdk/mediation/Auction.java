/*
 * Runs one bidding auction per AuctionContext and tracks its progress through State. start creates
 * a client via AuctionClientFactory, passes its outcome to the caller's listener, and on
 * completion sends an "AR" event listing each bid's network and, where allowed, its price. After a
 * result the caller may report win or lose and then calls finish, discard or reportDisplayWinner;
 * each of these resets to NOT_STARTED and at once starts a new auction with the stored listener.
 * With no bidders, start returns without leaving NOT_STARTED.
 */
package com.melravo.sdk.mediation;

import android.content.Context;

import com.melravo.sdk.common.Logger;

import java.util.Collections;
import java.util.List;

public class Auction {
    public enum State {
        NOT_STARTED,
        STARTED,
        RECEIVED_RESULT,
        WIN_LOSE_REPORTED,
    }

    private final AuctionContext context;

    /**
     * Moves NOT_STARTED → STARTED → RECEIVED_RESULT → WIN_LOSE_REPORTED; a failure or an empty bid
     * list puts it back to NOT_STARTED.
     */
    private State state;
    private AuctionClient.AuctionResult auctionResult;

    private AuctionClient client;
    private AuctionClient.AuctionListener listener;

    public Auction(AuctionContext context) {
        this.context = context;
        state = State.NOT_STARTED;
    }

    /**
     * Clears the result and immediately runs start with the last stored listener, so each finished
     * auction is followed by a new one.
     */
    private void reset() {

        this.auctionResult = null;
        this.state = State.NOT_STARTED;
        start(this.listener);
    }

    public String getWinnerName() {
        // No result exists before completion. After a completion with no bids the state is
        // NOT_STARTED again, so null is returned then too.
        if (state == State.NOT_STARTED || state == State.STARTED) {

            return null;
        }

        final AuctionClient.Bid auctionWinner = auctionResult.getWinner();

        return auctionWinner == null ? null : auctionWinner.getName();
    }

    public void start(AuctionClient.AuctionListener listener) {
        // Stored before the state check, so a call made while an auction is running still replaces
        // the listener that later resets will use.
        this.listener = listener;

        Logger.debug(context.toString());

        if (state != State.NOT_STARTED) {
            Logger.warn("runAction called but state is : " + state);
            return;
        }

        if (this.context.bidders.isEmpty()) {
            Logger.info("Not running auction as there are no bidders. ");
            return;
        }

        state = State.STARTED;

        // A new client is created on each start that passes the checks above, replacing the
        // previous one.
        client = AuctionClientFactory.create(context);

        client.start(new AuctionClient.AuctionListener() {
            @Override
            public void onAuctionFailed(AdType adType, String msg) {
                Logger.debug(msg);
                // Going back to NOT_STARTED lets a later start call retry.
                state = State.NOT_STARTED;
                listener.onAuctionFailed(adType, msg);
            }

            @Override
            public void onAuctionComplete(AuctionClient.AuctionResult auctionResult) {
                Logger.debug(auctionResult.toString());

                // The event is sent before the result and state are stored and before the caller's
                // listener runs.
                sendAuctionEvents(auctionResult);

                Auction.this.auctionResult = auctionResult;

                // A completion with no bids is treated like having no result, so the auction can
                // be started again.
                if (auctionResult.getBids().isEmpty()) {
                    Auction.this.state = State.NOT_STARTED;
                } else {
                    Auction.this.state = State.RECEIVED_RESULT;
                }

                listener.onAuctionComplete(auctionResult);
            }

            private void sendAuctionEvents(AuctionClient.AuctionResult auctionResult) {
                String network = client.getName();
                String adType = context.settings.getAdType().getShortId();

                EventsSender.EventData auctionResultEvent =
                        new EventsSender.EventData("AR",
                                "c", EventsSender.EventContext.AUCTION.getShortId(),
                                "at", adType,
                                "ac", network);

                // True only when there is a winner and its bidder belongs to FAN.
                boolean hasFanWinner = auctionResult.getWinner() != null && auctionResult.getWinner().getBidder().getInfo().network == AdNetworkType.FAN;

                List<AuctionClient.Bid> bids = auctionResult.getBids();
                for (int i = 0; i < bids.size(); i++) {

                    final AuctionClient.Bid bid = bids.get(i);
                    // Keys use the bid's list index: AN0/AB0, AN1/AB1 and so on. Example: bids
                    // [FAN 5.0, ADMOB 3.0] with ADMOB winning give AN0=FAN, AN1=ADMOB and AB1=3.0,
                    // with no AB0.
                    auctionResultEvent.put("AN" + i, bid.getBidder().getInfo().network);

                    // FAN bid prices are only reported when FAN won the auction
                    if (!hasFanWinner && bid.getBidder().getInfo().network == AdNetworkType.FAN) {
                        continue;
                    }
                    auctionResultEvent.put("AB" + i, bid.getPrice());
                }

                EventsReporter.getInstance().sendEvent(auctionResultEvent);
            }

        });
    }

    public void reportWinLose(boolean won, double clearingPrice) {
        Logger.check(state == State.RECEIVED_RESULT);
        final String adType = context.settings.getAdType().name();

        Logger.debug("Notifying auction winner / loser: " + adType);

        if (won) {
            Logger.info("Notifying auction winner [postponed]: " + adType
                    + ", winPrice = " + clearingPrice);
        } else {
            Logger.info("Notifying auction loser [postponed]: " + adType
                    + ", winPrice = " + clearingPrice);
        }

        // The state changes before the client is told, so finish, discard and reportDisplayWinner
        // accept it afterwards.
        state = State.WIN_LOSE_REPORTED;

        client.reportWinLose(won, clearingPrice);
    }

    public Auction.State getState() {
        return state;
    }

    public void finish() {
        Logger.check(state == State.RECEIVED_RESULT || state == State.WIN_LOSE_REPORTED);
        Logger.debug(context.settings.getAdType().name());

        reset();
    }

    public void discard() {
        Logger.debug(context.settings.getAdType().name());
        Logger.check(state == State.RECEIVED_RESULT || state == State.WIN_LOSE_REPORTED);

        reset();
    }

    public void reportDisplayWinner() {
        Logger.check(state == State.RECEIVED_RESULT || state == State.WIN_LOSE_REPORTED);

        final String adType = context.settings.getAdType().name();

        Logger.debug("Notifying auction display winner: " + adType);

        // The current client is cancelled before reset creates and starts a new one.
        client.cancel();
        reset();
    }

    /**
     * Final references to the inputs of one auction; only the application context taken from the
     * given Context is kept.
     */
    static class AuctionContext {
        final Context appContext;
        final String auctionId;
        final AuctionClientType clientType;
        final List<AuctionClient.Bidder> bidders;
        final AuctionSettings settings;

        public AuctionContext(Context appContext,
                              String auctionId,
                              AuctionClientType clientType,
                              List<AuctionClient.Bidder> biddersData,
                              AuctionSettings settings) {
            this.appContext = appContext.getApplicationContext();
            this.auctionId = auctionId;
            this.clientType = clientType;
            this.bidders = biddersData;
            this.settings = settings;
        }

        @Override
        public String toString() {
            return "AuctionContext{" +
                    "adType=" + settings.getAdType() +
                    ", auctionClientType=" + clientType +
                    ", bidders=" + Collections.singletonList(bidders) +
                    ", auctionTimeoutMs=" + settings.getAuctionTimeoutMs() +
                    ", isInTestMode=" + settings.isInTestMode() +
                    '}';
        }
    }
}
