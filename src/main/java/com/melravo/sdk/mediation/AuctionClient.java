/*
 * Contract for one auction client, plus its value types. A client is given an auction context,
 * then started with a listener that receives either a failure reason or an AuctionResult, and it
 * can be cancelled. After the outcome, the caller reports win or loss with a price. An
 * AuctionResult holds one ad type's bids, and each Bid ties a Bidder (a source and its token
 * provider) to a price and ad markup.
 */
package com.melravo.sdk.mediation;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one auction among the bidders of an auction context.
 */
public interface AuctionClient {

    void cancel();

    /**
     * AuctionClientFactory calls init right after construction, before start is called.
     */
    void init(Auction.AuctionContext auctionContext);

    void start(AuctionListener listener);

    void reportWinLose(boolean won, double price);

    String getName();

    interface AuctionListener {
        void onAuctionFailed(AdType adType, String reason);

        void onAuctionComplete(AuctionResult result);
    }

    class AuctionResult {
        private final AdType adType;
        private final List<Bid> bids;

        public AuctionResult(AdType adType, List<Bid> bids) {
            this.adType = adType;
            this.bids = bids;
        }

        /**
         * The highest bid, or null when there are none.
         */
        public Bid getWinner() {
            // The strict > keeps the earliest of equal top bids: for prices 2.0, 3.0, 3.0 the
            // first 3.0 bid wins. An empty list gives null.
            Bid winner = null;
            for (Bid bid : bids) {
                if (winner == null || bid.getPrice() > winner.getPrice()) {
                    winner = bid;
                }
            }
            return winner;
        }

        public List<Bid> getBids() {
            return bids;
        }

        public AdType getAdType() {
            return adType;
        }

        @Override
        public String toString() {
            return "AuctionResult{" + adType + ", bids=" + new ArrayList<>(bids) + '}';
        }
    }

    /**
     * A bid; its price is in the unit of the sources' rpm.
     */
    class Bid {
        private final Bidder bidder;
        private final double price;
        private final String adMarkup;

        public Bid(Bidder bidder, double price, String adMarkup) {
            this.bidder = bidder;
            this.price = price;
            this.adMarkup = adMarkup;
        }

        public String getName() {
            // The name is the source's network enum name, so two units of one network share a
            // name.
            return bidder.getInfo().network.name();
        }

        public Bidder getBidder() {
            return bidder;
        }

        public double getPrice() {
            return price;
        }

        /**
         * Returns the same number as getPrice, because a bid's price already is its rpm.
         */
        public double getRpm() {
            return price;
        }

        public String getAdMarkup() {
            return adMarkup;
        }

        @Override
        public String toString() {
            // Identifies the bid by network name and the source's unit id.
            return "Bid{" + getName() + ":" + bidder.getInfo().unitId + ", price=" + price + '}';
        }
    }

    /**
     * An auction source and the provider that gives its bidder token.
     */
    class Bidder {
        private final WaterfallSource info;
        private final BidderTokenProvider tokenProvider;

        public Bidder(WaterfallSource info, BidderTokenProvider tokenProvider) {
            this.info = info;
            this.tokenProvider = tokenProvider;
        }

        public WaterfallSource getInfo() {
            return info;
        }

        public BidderTokenProvider getTokenProvider() {
            return tokenProvider;
        }

        @Override
        public String toString() {
            return String.valueOf(info);
        }
    }
}
