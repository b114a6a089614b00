/*
 * Connects the AdColony SDK to the mediation AdProvider contract for one full-screen ad, whose
 * type comes from the config. AdColony is initialized either in the constructor or on each load,
 * depending on the app's initialization policy. load builds a listener that turns AdColony events
 * into AdProviderCallback calls and stores a filled interstitial in the ad field. showAd only
 * reads that field, so it has something to show only after a fill has arrived. getBidderToken
 * blocks its calling thread while AdColony collects bidding signals.
 */
package com.melravo.sdk.providers.adcolony;

import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonySignalsListener;
import com.adcolony.sdk.AdColonyZone;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.network.NetworkUtils;
import com.melravo.sdk.config.AdNetworkConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.BidderTokenProvider;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class AdColonyFullScreenAdProvider implements AdProvider, BidderTokenProvider, Proguard.KeepMethods {
    private final AdType adType;
    private final String appId;
    private final AdProviderCallback listener;
    private final String zoneId;
    /**
     * Assigned only by onRequestFilled with a non-null interstitial; until then it is null and
     * showAd reports "not ready".
     */
    private AdColonyInterstitial ad;
    private final AppMediationSettings settings;

    public static String getSdkVersion() {
        return AdColony.getSDKVersion();
    }

    /**
     * Initializes AdColony here only under the construction policy. Under the first-load policy,
     * load does it instead, with the context passed to that call.
     */
    public AdColonyFullScreenAdProvider(AdNetworkConfig config, final AdProviderCallback listener) {
        this.adType = config.adType;
        this.appId = config.appId;
        this.zoneId = config.unitId;
        this.settings = config.settings;

        if (settings.getAdNetworksInitializationPolicy() == AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION) {
            AdColonyInitializer.initialize(config.context, appId, config.settings.isInTestMode());
        }

        this.listener = listener;
    }

    @Override
    public void destroy() {
        // The listener is destroyed first; the interstitial is destroyed only if a fill was ever
        // stored.
        listener.destroy();
        if (ad != null) {
            ad.destroy();
        }
    }

    public AdType getAdType() {
        return this.adType;
    }

    @Override
    public String getBidderToken() {
        // The AtomicReference carries the signal from AdColony's callback to the waiting thread,
        // and the latch releases that thread. onFailure counts down without setting a value, so a
        // failed collection returns null at once instead of waiting out the timeout.
        final AtomicReference<String> token = new AtomicReference<String>(null);
        final CountDownLatch latch = new CountDownLatch(1);
        AdColony.collectSignals(new AdColonySignalsListener() {
            @Override
            public void onSuccess(String signal) {
                token.set(signal);
                latch.countDown();
            }

            @Override
            public void onFailure() {
                latch.countDown();
            }
        });

        // Waits up to 10 seconds for the signals; returns null if none arrived.
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // On interrupt the wait ends early and whatever token has arrived, possibly null, is
            // returned, with the thread's interrupt kept for the caller.
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
            Thread.currentThread().interrupt();
        }

        return token.get();
    }

    @Override
    public String getName() {
        return "AdColony";
    }

    @Override
    public void load(Context context, String adMarkup) {
        // Only exceptions thrown while setting up the request are caught here and reported with an
        // "EXCEPTION:" prefix. Load outcomes that come later arrive through the callback methods
        // below.
        try {
            Logger.trace();
            listener.onLoadStarted();

            // Under this policy, initialization is requested on every load call, not just the
            // first.
            if (settings.getAdNetworksInitializationPolicy() == AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD) {
                AdColonyInitializer.initialize(context, appId, settings.isInTestMode());
            }

            AdColonyAdListener callback = new AdColonyAdListener() {
                @Override
                void onFailed(String error) {
                    listener.onLoadFailed(error);
                }

                @Override
                void onReward(AdColonyReward reward) {
                    Logger.trace();
                    // Reward events are expected only when the configured ad type is
                    // REWARDED_VIDEO.
                    Logger.check(adType == AdType.REWARDED_VIDEO);
                    if (reward.success()) {
                        // The amount is passed on as text; for example, an amount of 5 becomes
                        // "5".
                        listener.onRewardedVideoCompleted(new Reward(reward.getRewardName(), String.valueOf(reward.getRewardAmount())));
                    } else
                        Logger.warn(getName() + ": on reward called with success == false. Returning.");
                }

                @Override
                public void onRequestFilled(AdColonyInterstitial interstitial) {
                    Logger.trace();
                    // A null fill is reported as a load failure and is not stored, so ad keeps
                    // whatever value it had before.
                    if (interstitial == null) {
                        listener.onLoadFailed("Loaded ad is null");
                    } else {
                        ad = interstitial;
                        listener.onLoaded();
                    }
                }

                @Override
                public void onRequestNotFilled(AdColonyZone zone) {
                    // On no fill, the zone ID stands as the message, together with NO_FILL.
                    listener.onLoadFailed(zone.getZoneID(), AdError.NO_FILL);
                }

                @Override
                public void onOpened(AdColonyInterstitial interstitial) {
                    listener.onDisplayed();

                }

                // Expiry is instead checked on demand in showAd through isExpired.
                @Override
                public void onExpiring(AdColonyInterstitial interstitial) {
                    // no op
                }

                @Override
                public void onLeftApplication(AdColonyInterstitial adColonyInterstitial) {
                    // no op
                }

                @Override
                public void onClicked(AdColonyInterstitial adColonyInterstitial) {
                    listener.onClicked();
                }

                @Override
                public void onClosed(AdColonyInterstitial adColonyInterstitial) {
                    listener.onClosed();
                }

                @Override
                public void onIAPEvent(AdColonyInterstitial adColonyInterstitial, String productId, int engagementType) {
                    //no op
                }
            };


            // Outcomes come back through the callback, not as a return value. The adMarkup string
            // is passed through unchanged.
            AdColonyInitializer.requestInterstitial(zoneId, callback, adMarkup);

        } catch (Throwable e) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
            listener.onLoadFailed("EXCEPTION:" + e.getMessage());
        }
    }

    @Override
    public void showAd(Context context) {
        try {
            Logger.trace();
            listener.onShowStarted();

            // Checks run in this order: missing ad, expired, offline, then the result of show().
            // Only the first failure is reported. A successful show is reported later by onOpened
            // as onDisplayed.
            if (ad != null) {
                if (ad.isExpired()) {
                    listener.onShowFailed("ad expired");
                } else if (!NetworkUtils.isOnline(context)) {
                    listener.onShowFailed("is offline");
                } else if (!ad.show()) {
                    listener.onShowFailed("show returned error");
                }
            } else {
                listener.onShowFailed("not ready");
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            // Unlike the load path, the exception message is left out of the failure text.
            listener.onShowFailed("EXCEPTION: ");
        }
    }

}
