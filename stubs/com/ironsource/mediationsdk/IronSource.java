// Stand-in for the ironSource SDK's demand-only API: one listener per ad unit, loads fill (unless
// a test lists the instance in noFill), shows play the ad once (opened, clicked, rewarded for
// rewarded video, closed) or fail when the instance is in failShow.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IronSource {
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    public static final Set<String> failShow = ConcurrentHashMap.newKeySet();
    static final Map<String, String> metaData = new ConcurrentHashMap<>();
    static boolean consent;
    static String mediationType;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static volatile String appKey;
    private static final Set<String> readyInterstitials = ConcurrentHashMap.newKeySet();
    private static final Set<String> readyRewardedVideos = ConcurrentHashMap.newKeySet();

    public enum AD_UNIT {
        REWARDED_VIDEO,
        INTERSTITIAL
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void setMediationType(String type) {
        mediationType = type;
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * Only keeps the key and ignores the context and ad units, so later loads of either kind fill
     * at once; the real SDK starts just the listed units and reports back later.
     */
    public static void initISDemandOnly(Context context, String key, AD_UNIT... adUnits) {
        appKey = key;
    }

    /** A bidding token once the SDK is started, null before. */
    public static String getISDemandOnlyBiddingData() {
        return appKey == null ? null : UUID.randomUUID().toString();
    }

    /**
     * Listener callbacks run at once on the calling thread, not later as in the SDK.
     */
    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        if (fills(instanceId)) {
            readyInterstitials.add(instanceId);
            interstitialListener.onInterstitialAdReady(instanceId);
        } else {
            interstitialListener.onInterstitialAdLoadFailed(instanceId, noFillError());
        }
    }

    /**
     * The markup is ignored, so this loads like a plain interstitial, unlike the SDK, which loads
     * the bid the markup carries.
     */
    public static void loadISDemandOnlyInterstitialWithAdm(Activity activity, String instanceId, String adm) {
        loadISDemandOnlyInterstitial(activity, instanceId);
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        if (fills(instanceId)) {
            readyRewardedVideos.add(instanceId);
            rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
        } else {
            rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, noFillError());
        }
    }

    public static void loadISDemandOnlyRewardedVideoWithAdm(Activity activity, String instanceId, String adm) {
        loadISDemandOnlyRewardedVideo(activity, instanceId);
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    /**
     * A successful show always opens, clicks and closes in one call; the SDK reports a click only
     * when the user taps.
     */
    public static void showISDemandOnlyInterstitial(String instanceId) {
        if (!readyInterstitials.remove(instanceId) || failShow.contains(instanceId)) {
            interstitialListener.onInterstitialAdShowFailed(instanceId, showError());
            return;
        }
        interstitialListener.onInterstitialAdOpened(instanceId);
        interstitialListener.onInterstitialAdClicked(instanceId);
        interstitialListener.onInterstitialAdClosed(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        if (!readyRewardedVideos.remove(instanceId) || failShow.contains(instanceId)) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, showError());
            return;
        }
        rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
        rewardedVideoListener.onRewardedVideoAdClicked(instanceId);
        rewardedVideoListener.onRewardedVideoAdRewarded(instanceId);
        rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
    }

    private static boolean fills(String instanceId) {
        return appKey != null && !noFill.contains(instanceId);
    }

    private static IronSourceError noFillError() {
        return appKey == null ? new IronSourceError(508, "not initialized") : new IronSourceError(509, "no fill");
    }

    private static IronSourceError showError() {
        return new IronSourceError(1022, "show failed");
    }
}
