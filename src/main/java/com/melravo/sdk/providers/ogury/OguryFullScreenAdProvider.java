/*
 * Adapts Ogury interstitial and opt-in video ads to the mediation AdProvider contract. Each load
 * builds a new ad object for the configured type, registers this object as its listener, and
 * forwards the SDK callbacks to the AdProviderCallback. The showRequested flag is cleared by load,
 * set by showAd and read by onAdError, so an error is reported as a show failure or a load failure
 * depending on which came last. The SDK is initialized either at construction or on first load,
 * whichever matches the settings policy.
 */
package com.melravo.sdk.providers.ogury;

import android.content.Context;

import com.ogury.core.OguryError;
import com.ogury.ed.OguryInterstitialAd;
import com.ogury.ed.OguryInterstitialAdListener;
import com.ogury.ed.OguryOptinVideoAd;
import com.ogury.ed.OguryOptinVideoAdListener;
import com.ogury.ed.OguryReward;
import com.ogury.sdk.Ogury;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.ThreadUtils;
import com.melravo.sdk.config.AdNetworkConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;
import com.melravo.sdk.providers.common.AnalyticsLogger;

public class OguryFullScreenAdProvider implements AdProvider, OguryInterstitialAdListener, OguryOptinVideoAdListener,
        Proguard.KeepMethods {

    private final String adUnitId;
    private final String assetKey;
    private final AdType adType;
    private final AppMediationSettings settings;
    private final AnalyticsLogger analytics;
    private OguryInterstitialAd interstitialAd;
    private OguryOptinVideoAd optinVideoAd;
    private final AdProviderCallback callback;
    /**
     * Shared by load, showAd and onAdError: after showAd an error is tagged "OFS" and reaches
     * onShowFailed, while after load alone it is tagged "OF" and reaches onLoadFailed.
     */
    private boolean showRequested = false;


    public OguryFullScreenAdProvider(AdNetworkConfig adNetworkConfig, AnalyticsLogger analyticsLogger,
                                     AdProviderCallback callback) {
        Logger.setPackageName(adNetworkConfig.context.getPackageName());
        adUnitId = adNetworkConfig.unitId;
        assetKey = adNetworkConfig.appId;
        adType = adNetworkConfig.adType;
        settings = adNetworkConfig.settings;
        analytics = analyticsLogger;
        this.callback = callback;
        // Initializes here only when the policy is INIT_AD_NETWORKS_ON_CONSTRUCTION; otherwise
        // load does it.
        initializeSDKIfNeeded(adNetworkConfig.context,
                AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    // "OFS" marks a failure after a show request, "OF" a failure while loading
    private void dispatchError(String tag, AdError errorCode) {
        // Any tag other than the two reaches no callback, and a throw from the callback is
        // reported rather than propagated out of the posted task.
        try {
            switch (tag) {
                case "OFS": {
                    callback.onShowFailed(errorCode.name());
                    break;
                }
                case "OF": {
                    callback.onLoadFailed(errorCode.name(), errorCode);
                    break;
                }
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    public static String getSdkVersion() {
        return Ogury.getSdkVersion();
    }


    /**
     * Both call sites pass the mode they stand for, so under either policy only one of them, the
     * constructor or load, starts initialization; the application context is used rather than the
     * caller's context.
     */
    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode) {
        if (mode == settings.getAdNetworksInitializationPolicy()) {
            OguryHelper.initialize(context.getApplicationContext(), assetKey);
        }
    }

    public OguryInterstitialAd createInterstitialAdInstance(Context context) {
        return new OguryInterstitialAd(context, adUnitId);
    }

    public OguryOptinVideoAd createRewardedAdInstance(Context context) {
        return new OguryOptinVideoAd(context, adUnitId);
    }

    @Override
    public void destroy() {
        callback.destroy();
    }

    public AdType getAdType() {
        return adType;
    }

    public String name() {
        return "OguryFullScreenAdProvider";
    }

    @Override
    public String getName() {
        return "Ogury";
    }

    @Override
    public void load(Context context, String bidPayload) {
        try {
            Logger.trace();
            // Reset first so that an error on this load is reported as a load failure even if an
            // earlier ad was shown.
            showRequested = false;
            callback.onLoadStarted();
            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            switch (adType) {
                case INTERSTITIAL: {
                    // Each load replaces the previous ad object, so showAd always works with the
                    // most recent load.
                    interstitialAd = createInterstitialAdInstance(context);
                    interstitialAd.setListener(this);
                    interstitialAd.load();
                    break;
                }
                case REWARDED_VIDEO: {
                    optinVideoAd = createRewardedAdInstance(context);
                    optinVideoAd.setListener(this);
                    optinVideoAd.load();
                    break;
                }
                default:
                    // Other ad types only log; no load callback follows.
                    Logger.error("AdType not handled");
            }
        } catch (Throwable e) {
            // A throw while creating or loading the ad is turned into a load failure with
            // INTERNAL_ERROR.
            Logger.error("error:", e);
            callback.onLoadFailed(e.getMessage(), AdError.INTERNAL_ERROR);
        }
    }

    @Override
    public void showAd(Context context) {
        try {
            Logger.trace();
            showRequested = true;
            callback.onShowStarted();
            boolean showed = false;
            // The default message stands only when adType is neither supported type; each branch
            // below overwrites it with its own reason, for example "interstitial is not Loaded"
            // when an interstitial exists but isLoaded is false.
            String err = "not handled Ad type:" + adType.toString();

            if (adType == AdType.INTERSTITIAL) {
                if (interstitialAd != null) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        showed = true;
                    } else {
                        err = "interstitial is not Loaded";
                    }
                } else {
                    err = "interstitial is null";
                }
            }

            if (adType == AdType.REWARDED_VIDEO) {
                if (optinVideoAd != null) {
                    if (optinVideoAd.isLoaded()) {
                        optinVideoAd.show();
                        showed = true;
                    } else {
                        err = "optinVideo is not Loaded";
                    }
                } else {
                    err = "optinVideo is null";
                }
            }

            // At most one onShowFailed comes from this check, and only when no branch reached
            // show().
            if (!showed) {
                callback.onShowFailed(err);
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            callback.onShowFailed("error: " + e.getMessage());
        }
    }

    @Override
    public void onAdClicked() {
        callback.onClicked();
    }

    @Override
    public void onAdClosed() {
        callback.onClosed();
    }

    @Override
    public void onAdDisplayed() {
        callback.onDisplayed();
    }

    @Override
    public void onAdError(OguryError oguryError) {
        try {
            Logger.debug("failed with code: " + oguryError.getErrorCode() + "message: " + oguryError.getMessage());
            final AdError adError = OguryHelper.toAdError(oguryError);
            // A TIMEOUT is reported as the ad no longer being available; no analytics event and no
            // failure callback follow.
            if (adError == AdError.TIMEOUT) {
                callback.onNoLongerAvailable();
                return;
            }

            final String reason = showRequested ? "OFS" : "OF";
            // The analytics value joins code and message with a colon, for example "3:no fill" for
            // code 3.
            analytics.logEvent(reason, "re",
                    oguryError.getErrorCode() + ":" + oguryError.getMessage());
            // The callback is always reached through a task posted with ThreadUtils.
            ThreadUtils.post(() -> dispatchError(reason, adError));
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void onAdLoaded() {
        callback.onLoaded();
    }

    @Override
    public void onAdRewarded(OguryReward oguryReward) {
        // The OguryReward contents are not used; the reward is always forwarded with two empty
        // strings.
        callback.onRewardedVideoCompleted(new Reward("", ""));
    }
}
