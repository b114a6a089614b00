package com.melravo.sdk.mediation;

import android.content.Context;

import java.util.List;

/**
 * The settings of one ad type's auctions. GDPR and CCPA follow the scripts' privacy consent; what
 * the instructions don't give (the app's store entry and publisher) is null.
 */
public class AuctionSettings {
    /**
     * AuctionController passes the application context.
     */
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

    /**
     * Time allowed for one auction, in milliseconds.
     */
    public long getAuctionTimeoutMs() {
        return auctionTimeoutMs;
    }

    public boolean isInTestMode() {
        return inTestMode;
    }

    /**
     * Read from Pam on each call, not fixed at construction.
     */
    public Integer getSdkVersion() {
        return Pam.getPamSdkVersion();
    }

    public Boolean isCoppa() {
        return Pam.isUserUnderAgeOfConsent();
    }

    public Boolean isCcpa() {
        // CCPA and GDPR always give the same value.
        return isRestricted();
    }

    public Boolean isGdpr() {
        return isRestricted();
    }

    /** Null while the scripts' consent is unknown, else whether it is restricted (both laws alike). */
    private static Boolean isRestricted() {
        Pam.PrivacyConsent consent = Pam.getPrivacyConsent();
        // UNKNOWN gives null, RESTRICTED gives true and any other consent false.
        return consent == Pam.PrivacyConsent.UNKNOWN ? null : consent == Pam.PrivacyConsent.RESTRICTED;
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
