package com.melravo.sdk.mediation;

import android.content.Context;

/**
 * The settings of one ad type's auctions.
 */
public class AuctionSettings {
    private final Context context;
    private final AdType adType;
    private final String auctionUrl;
    private final String auctionConfig;
    private final long auctionTimeoutMs;
    private final boolean inTestMode;

    public AuctionSettings(Context context, AdType adType, String auctionUrl, String auctionConfig,
                           long auctionTimeoutMs, boolean inTestMode) {
        this.context = context;
        this.adType = adType;
        this.auctionUrl = auctionUrl;
        this.auctionConfig = auctionConfig;
        this.auctionTimeoutMs = auctionTimeoutMs;
        this.inTestMode = inTestMode;
    }

    public Context getContext() {
        return context;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getAuctionUrl() {
        return auctionUrl;
    }

    public String getAuctionConfig() {
        return auctionConfig;
    }

    public long getAuctionTimeoutMs() {
        return auctionTimeoutMs;
    }

    public boolean isInTestMode() {
        return inTestMode;
    }
}
