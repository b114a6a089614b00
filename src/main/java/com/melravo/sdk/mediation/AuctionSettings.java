package com.melravo.sdk.mediation;

import android.content.Context;

import java.util.List;

/**
 * The settings of one ad type's auctions. What the instructions don't give (consent laws other
 * than COPPA, the app's store entry and publisher) is null.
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

    public Integer getSdkVersion() {
        return Pam.getPamSdkVersion();
    }

    public Boolean isCoppa() {
        return Pam.isUserUnderAgeOfConsent();
    }

    public Boolean isCcpa() {
        return null;
    }

    public Boolean isGdpr() {
        return null;
    }

    public String getAppId() {
        return null;
    }

    public String getStoreUrl() {
        return null;
    }

    public List<String> getCategories() {
        return null;
    }

    public String getPublisherId() {
        return null;
    }

    public String getPublisherName() {
        return null;
    }
}
