/*
 * Adapts a Facebook rewarded video ad to the mediation AdProvider contract and forwards its events
 * to an AdProviderCallback. SDK initialization follows the settings' policy, either at
 * construction or on load. Each load resets two flags, sets data processing options, replaces the
 * RewardedVideoAd and attaches a fresh anonymous listener that reads both flags. showRequested,
 * which showAd sets, routes network errors to the show or load failure path. displayReported makes
 * onDisplayed fire once per load, whether the impression or the completion arrives first.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.config.AdNetworkConfig;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.BidderTokenSource;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Does not implement the network listener itself; load builds one per ad, and it reads this
 * provider's fields when each event fires.
 */
public class FacebookRewardedVideoProvider implements AdProvider, BidderTokenSource, Proguard.KeepMethods {

    private final AdProviderCallback listener;
    private final Context context;
    private final String placementId;
    private final AppMediationSettings settings;
    private RewardedVideoAd rewardedVideoAd;
    private String bidderToken;
    /** Set by showAd and cleared by load, so onError tells a show failure from a load failure. */
    private boolean showRequested;
    /**
     * Makes onDisplayed fire at most once per load, whether the impression or the completion
     * callback arrives first.
     */
    private final AtomicBoolean displayReported = new AtomicBoolean(false);

    public FacebookRewardedVideoProvider(AdNetworkConfig adNetworkConfig,
                                         AdProviderCallback listener) {
        context = adNetworkConfig.context.getApplicationContext();
        placementId = adNetworkConfig.unitId;
        this.settings = adNetworkConfig.settings;

        initializeSDKIfNeeded(adNetworkConfig.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);

        // Assigned after the initialization call, which does not read listener.
        this.listener = listener;
    }

    /**
     * Static, so the version can be read without an instance; it delegates to FacebookAdapter.
     */
    public static String getSdkVersion() {
        return FacebookAdapter.getVersion();
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode initPoint) {
        if (initPoint == settings.getAdNetworksInitializationPolicy()) {
            FacebookAdapter.initialize(context);
        }
    }

    /**
     * Public factory that load calls for each new ad, so a subclass can supply its own
     * RewardedVideoAd.
     */
    public RewardedVideoAd createRewardedAdInstance(Context context, String placementId) {
        return new RewardedVideoAd(context, placementId);
    }

    @Override
    public void destroy() {
        // Calls listener.destroy() before releasing the current ad; an exception from the ad's
        // destroy is reported and not rethrown.
        listener.destroy();
        try {
            if (rewardedVideoAd != null) {
                Logger.debug("Destroying: " + rewardedVideoAd.getClass().getSimpleName());
                rewardedVideoAd.destroy();
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance()
                         .report(HandledExceptionKeys.FAILED_DESTROYING_ADD, e);
        }
    }

    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    @Override
    public String getBidderToken() {
        // The token is fetched with the application context and then cached; a null result is not
        // cached, so the next call fetches again.
        if (bidderToken != null) {
            return bidderToken;
        }
        return bidderToken = BidderTokenProvider.getBidderToken(context);
    }

    @Override
    public String getName() {
        return "Facebook";
    }

    @Override
    public void load(Context context, String payload) {
        try {
            Logger.traceCall();
            listener.onLoadStarted();

            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            // Restricted consent turns on Limited Data Use; US users otherwise get an empty option list
            String countryCode = DeviceInfo.get(context).getCountryCode();
            if (Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            } else if (countryCode.equals("US")) {
                // Under non-restricted consent in any other country, neither branch runs and no
                // options are set on this load.
                AdSettings.setDataProcessingOptions(new String[]{});
            }

            // Cleared before the new ad and its listener exist, so every load can report onDisplayed
            // once.
            displayReported.set(false);
            // Cleared together with displayReported, so errors from this load are reported as load
            // failures even after an earlier show.
            showRequested = false;

            // Only one RewardedVideoAd is held at a time: the previous one is destroyed before the
            // replacement is created.
            if (rewardedVideoAd != null) {
                rewardedVideoAd.destroy();
            }
            rewardedVideoAd = createRewardedAdInstance(context, placementId);
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder adConfigBuilder = rewardedVideoAd
                    .buildLoadAdConfig()
                    .withAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void onAdClicked(Ad ad) {
                            listener.onClicked();
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            listener.onLoaded();
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            Logger.info("failed with code: " + adError.getErrorMessage());
                            // The network code is mapped through FacebookAdapter for the load
                            // path, while the show path gets only the "code:message" text, e.g.
                            // code 7 with "x" gives "7:x".
                            com.melravo.sdk.mediation.AdError error = FacebookAdapter.toAdError(adError.getErrorCode());
                            if (showRequested) {
                                listener.onShowFailed(adError.getErrorCode() + ":" + adError.getErrorMessage());
                            } else {
                                listener.onLoadFailed(adError.getErrorCode() + ":" + adError.getErrorMessage(), error);
                            }

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            try {
                                Logger.traceCall();
                                // getAndSet checks and claims the flag in one step, so only the
                                // first of impression or completion sends onDisplayed; an
                                // impression followed by a completion gives one onDisplayed and
                                // then one onRewardedVideoCompleted.
                                if (!displayReported.getAndSet(true)) {
                                    listener.onDisplayed();
                                }
                            } catch (Throwable e) {
                                // Exceptions thrown by the callback are reported here and do not
                                // propagate back into the ad SDK.
                                ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                            }
                        }

                        @Override
                        public void onRewardedVideoClosed() {
                            listener.onClosed();
                        }

                        @Override
                        public void onRewardedVideoCompleted() {
                            try {
                                Logger.traceCall();
                                // Completion can arrive before the impression. Claiming the flag
                                // here keeps the later impression from sending a second onDisplayed.
                                if (!displayReported.getAndSet(true)) {
                                    listener.onDisplayed();
                                }
                                // Sent on every completion, even when onDisplayed came earlier from
                                // the impression.
                                listener.onRewardedVideoCompleted();
                            } catch (Throwable e) {
                                Logger.error("error: ", e);
                                ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
                            }
                        }
                    });
            if (payload != null) {
                adConfigBuilder.withBid(payload);
            }
            rewardedVideoAd.loadAd(adConfigBuilder.build());
        } catch (Throwable e) {
            Logger.error("error:", e);
            // Reports the failure to the listener first, then to ErrorReporter, using
            // INTERNAL_ERROR's name and UNKNOWN.
            listener.onLoadFailed(com.melravo.sdk.mediation.AdError.INTERNAL_ERROR.name(), com.melravo.sdk.mediation.AdError.UNKNOWN);
            ErrorReporter.getInstance()
                         .report(HandledExceptionKeys.FAILED_LOADING_ADD, e);
        }
    }

    /**
     * Returns the class label, which is separate from getName's network label "Facebook".
     */
    public String name() {
        return "FacebookRewardedVideoProvider";
    }

    @Override
    public void showAd(Context context) {
        Logger.traceCall();
        try {
            listener.onShowStarted();
            showRequested = true;
            // A loaded ad can still be invalidated, so each outcome ends in either show() or
            // onShowFailed with its own message; before any load rewardedVideoAd is null, and the
            // resulting exception is reported as "exception".
            if (rewardedVideoAd.isAdLoaded()) {
                if (!rewardedVideoAd.isAdInvalidated()) {
                    rewardedVideoAd.show();
                } else {
                    listener.onShowFailed("ad expired");
                }
            } else {
                listener.onShowFailed("not loaded");
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance()
                         .report(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            listener.onShowFailed("exception");
        }
    }
}
