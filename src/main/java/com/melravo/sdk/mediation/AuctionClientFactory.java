package com.melravo.sdk.mediation;

/**
 * Creates the auction client of a context's client type and hands it the context.
 */
class AuctionClientFactory {

    static AuctionClient create(Auction.AuctionContext context) {
        AuctionClient client;
        switch (context.clientType) {
            case MOCK:
                client = new MockAuctionClient();
                break;
            default:
                throw new IllegalArgumentException("No auction client for " + context.clientType);
        }
        client.init(context);
        return client;
    }
}
