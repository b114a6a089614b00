/*
 * Holds mediation tuning values with built-in defaults: load and auction timeouts, init waits, the
 * no-fill reload delay, the instructions refresh interval, and per-network ad expiry times and
 * load timeouts keyed by AdNetworkType short id. The per-network getters fall back to a default
 * when a network has no entry. The two setters take effect only while SdkFlags.enabled is true and
 * otherwise ignore the call.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.SdkFlags;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class AppMediationSettings implements Proguard.Keep {

    private boolean isInTestMode = false;
    private AdNetworkInitializationMode adNetworksInitializationPolicy =
            AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD;
    private int loadAdTimeoutSeconds = 15;
    private int vungleMaxSecondsToWaitForInit = 30;
    private int unityExactSecondsToWaitForInit = 2;
    /**
     * Five minutes in seconds, which is 300.
     */
    private int minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds = (int) TimeUnit.MINUTES.toSeconds(5);
    /**
     * One hour in milliseconds, which is 3,600,000.
     */
    private long minimumTimeBetweenInstructionsRefreshMills = TimeUnit.HOURS.toMillis(1);
    /**
     * Keyed by AdNetworkType short id, for example "F" for FAN.
     */
    private Map<String, Long> adExpirationTimeByNetwork = new HashMap<>(); //value is in millies
    /**
     * Per-network overrides of loadAdTimeoutSeconds, keyed by short id; empty by default, so every
     * network starts on the 15-second default.
     */
    private Map<String, Integer> loadAdTimeoutSecondsByNetwork = new HashMap<>();
    private int retryHangedLoadAfterSeconds = 60;
    private boolean featureAlwaysReportAdmobPrivacy = true;
    /**
     * Ten seconds.
     */
    private long auctionTimeoutMs = 10 * 1000;

    public AppMediationSettings() {
        // Only FAN, ADMOB, IRONSOURCE and UNITY get a default expiry; any other network reads -1
        // from getAdExpirationTimeByNetwork.
        adExpirationTimeByNetwork.put(AdNetworkType.FAN.getShortId(), 59 * 60 * 1000L); // 59 minutes
        adExpirationTimeByNetwork.put(AdNetworkType.ADMOB.getShortId(), 59 * 60 * 1000L); // 59 minutes
        // Thirty minutes minus one: 1,800,000 − 60,000 = 1,740,000 ms.
        adExpirationTimeByNetwork.put(AdNetworkType.IRONSOURCE.getShortId(), (30 * 60 * 1000L) - 60 * 1000L); // 29 minutes
        adExpirationTimeByNetwork.put(AdNetworkType.UNITY.getShortId(), (60 * 60 * 1000L) - 60 * 1000L); // 59 minutes
    }

    public long getAdExpirationTimeByNetwork(AdNetworkType network) {
        final Long value = adExpirationTimeByNetwork.get(network.getShortId());
        // -1 signals that no expiry is configured for the network.
        return value == null ? -1L : value;
    }

    public AdNetworkInitializationMode getAdNetworksInitializationPolicy() {
        return adNetworksInitializationPolicy;
    }

    public long getAuctionTimeoutMs() {
        return auctionTimeoutMs;
    }

    public boolean getFeatureAlwaysReportAdmobPrivacy() {
        return featureAlwaysReportAdmobPrivacy;
    }

    public int getLoadAdTimeoutSecondsByNetwork(AdNetworkType adNetworkType) {
        final Integer timeoutSeconds = loadAdTimeoutSecondsByNetwork.get(adNetworkType.getShortId());
        // Example: with the map {"U": 20}, UNITY gets 20 seconds and ADMOB gets the default 15.
        return (timeoutSeconds == null ? loadAdTimeoutSeconds : timeoutSeconds);
    }

    public int getMinimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds() {
        return minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds;
    }

    public long getMinimumTimeBetweenInstructionsRefreshMills() {
        return minimumTimeBetweenInstructionsRefreshMills;
    }

    public int getRetryHangedLoadAfterSeconds() {
        return retryHangedLoadAfterSeconds;
    }

    public int getUnityExactSecondsToWaitForInit() {
        return unityExactSecondsToWaitForInit;
    }

    public int getVungleMaxSecondsToWaitForInit() {
        return vungleMaxSecondsToWaitForInit;
    }

    public boolean isInTestMode() {
        return isInTestMode;
    }

    public void setAdNetworksInitializationPolicy(AdNetworkInitializationMode adNetworksInitializationPolicy) {
        if (!SdkFlags.enabled) {
            return;
        }
        this.adNetworksInitializationPolicy = adNetworksInitializationPolicy;
    }

    public void setLoadAdTimeoutSecondsByNetwork(Map<String, Integer> loadAdTimeoutSecondsByNetwork) {
        if (!SdkFlags.enabled) {
            return;
        }
        // Replaces the whole map with the one given instead of merging into it, so networks left
        // out of the new map go back to the default timeout.
        this.loadAdTimeoutSecondsByNetwork = loadAdTimeoutSecondsByNetwork;
    }
}
