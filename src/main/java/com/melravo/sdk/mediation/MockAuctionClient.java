/*
 * Simulates an auction client for tests. start schedules a completion one second later on a
 * background thread shared by all instances, with bids built from the context's bidders according
 * to the static strategy. init must run before start, because the scheduled task reads the context
 * it stores. cancel and reportWinLose only call Logger.notImplemented, and getName returns "MOCK".
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.StringGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Mock implementation for {@link AuctionClient} interface.
 */
public class MockAuctionClient implements AuctionClient {

    /**
     * Static; the first bidder wins unless changed.
     */
    private static Strategy strategy = Strategy.FIRST_BIDDER_WIN;

    /**
     * NO_BIDS_RETURNED completes with an empty bid list; the other three build the same falling
     * prices and differ only in bidder order.
     */
    enum Strategy {FIRST_BIDDER_WIN, LAST_BIDDER_WIN, RANDOM_WINNER, NO_BIDS_RETURNED}

    /**
     * One single-thread scheduler shared by all instances.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private Auction.AuctionContext auctionContext;

    @Override
    public void cancel() {
        Logger.notImplemented();
    }

    @Override
    public void init(Auction.AuctionContext auctionContext) {
        Logger.notImplemented();
        this.auctionContext = auctionContext;
    }

    @Override
    public void start(final AuctionListener listener) {
        Logger.notImplemented();

        // The listener is called on the executor thread, not on the thread that called start.
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                final List<AuctionClient.Bidder> bidders;

                switch (strategy) {

                    case NO_BIDS_RETURNED:
                        listener.onAuctionComplete(new AuctionResult(auctionContext.settings.getAdType(), new ArrayList<Bid>()));
                        break;

                    case FIRST_BIDDER_WIN:
                    case LAST_BIDDER_WIN:
                    case RANDOM_WINNER:

                        double basePrice = 9.99;
                        final double delta = 1.37;
                        final double minPrice = 0.0;

                        // A copy, so shuffling or reversing leaves the context's own bidder list
                        // unchanged.
                        bidders = new ArrayList<>(auctionContext.bidders);
                        final List<Bid> allBids = new ArrayList<>(bidders.size());

                        if (strategy == Strategy.RANDOM_WINNER) {
                            Collections.shuffle(bidders);
                        }
                        if (strategy == Strategy.LAST_BIDDER_WIN) {
                            Collections.reverse(bidders);
                        }

                        // each following bidder bids a bit lower than the previous one
                        for (int i = 0; i < bidders.size(); i++) {
                            final Bidder bidder = bidders.get(i);
                            final String adMarkup = StringGenerator.generate(StringGenerator.AlphaBet.ALPHANUMERIC, 4);
                            final Bid bid = new Bid(bidder, basePrice, adMarkup);
                            allBids.add(bid);

                            // Example with three bidders: 9.99, 8.62, 7.25. Eight drops of 1.37
                            // would go below zero, so from the ninth bidder on the price is
                            // clamped to 0.0.
                            basePrice = Math.max(minPrice, basePrice - delta);
                        }

                        Logger.info("calling onAuctionComplete()");
                        listener.onAuctionComplete(new AuctionResult(auctionContext.settings.getAdType(), allBids));

                        break;

                    default:
                        break;
                }
            }
        }, 1, TimeUnit.SECONDS);

    }

    @Override
    public void reportWinLose(boolean winner, double winPrice) {
        Logger.notImplemented();
    }

    @Override
    public String getName() {
        return "MOCK";
    }
}
