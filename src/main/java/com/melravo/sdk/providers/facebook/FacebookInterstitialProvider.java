/*
 * Adapts a Facebook interstitial ad to the mediation AdProvider contract and forwards the
 * network's ad events to the AdProviderCallback given at construction. The SDK is initialized
 * either in the constructor or on load, depending on the settings' initialization policy. Each
 * load sets data processing options from privacy consent and country, replaces the InterstitialAd,
 * and registers this object as its listener. showAd shows the ad only if it is loaded and not
 * invalidated. The showRequested flag is shared by showAd, load and onError and decides whether a
 * network error counts as a show failure or a load failure.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.melravo.sdk.DeviceInfo;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.config.AdNetworkConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.BidderTokenSource;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;

/**
 * Implements InterstitialAdListener itself, so one object both starts loads and receives the ad's
 * events, and each event maps to a single AdProviderCallback call.
 */
public class FacebookInterstitialProvider implements AdProvider, BidderTokenSource, InterstitialAdListener, Proguard.KeepMethods {

    private final AdProviderCallback listener;
    private final Context context;
    private final String placementId;
    private final AppMediationSettings settings;
    private InterstitialAd interstitialAd;
    private String bidderToken;
    /** Set by showAd and cleared by load, so onError tells a show failure from a load failure. */
    private boolean showRequested;

    public FacebookInterstitialProvider(AdNetworkConfig adNetworkConfig,
                                        AdProviderCallback callback) {
        // The application context is kept for later bidder token lookups, while SDK initialization
        // below gets the context exactly as it was passed in.
        context = adNetworkConfig.context.getApplicationContext();
        placementId = adNetworkConfig.unitId;
        this.settings = adNetworkConfig.settings;
        listener = callback;

        // Runs only under INIT_AD_NETWORKS_ON_CONSTRUCTION; under INIT_AD_NETWORKS_ON_FIRST_LOAD,
        // load makes the same check on every call instead.
        initializeSDKIfNeeded(adNetworkConfig.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode initPoint) {
        if (initPoint == settings.getAdNetworksInitializationPolicy()) {
            FacebookAdapter.initialize(context);
        }
    }

    /**
     * Public factory that load calls for each new ad, so a subclass can supply its own
     * InterstitialAd.
     */
    public InterstitialAd createInterstitialAdInstance(Context context, String placementId) {
        return new InterstitialAd(context, placementId);
    }

    @Override
    public void destroy() {
        // Calls listener.destroy() before releasing the current ad; an exception from the ad's
        // destroy is reported and not rethrown.
        listener.destroy();
        try {
            if (interstitialAd != null) {
                Logger.debug("Destroying: " + interstitialAd.getClass().getSimpleName());
                interstitialAd.destroy();
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance()
                         .report(HandledExceptionKeys.FAILED_DESTROYING_ADD, e);
        }
    }

    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public String getBidderToken() {
        // The token is fetched with the application context and then cached for the object's
        // lifetime; a null result is not cached, so the next call asks again.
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
            // Cleared on every load, so errors from this load go to onLoadFailed even if an
            // earlier show set the flag.
            showRequested = false;

            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            // Restricted consent turns on Limited Data Use; US users otherwise get an empty option list
            String countryCode = DeviceInfo.get(context).getCountryCode();
            if (Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED) {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            } else if (countryCode.equals("US")) {
                AdSettings.setDataProcessingOptions(new String[]{});
            }

            // Every load creates a new instance and destroys the one before it.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAd = createInterstitialAdInstance(context, placementId);
            InterstitialAd.InterstitialAdLoadConfigBuilder interstitialAdConfigBuilder = interstitialAd
                    .buildLoadAdConfig()
                    .withAdListener(this);
            // A non-null payload is attached as the bid; with null, the ad loads without one.
            if (payload != null) {
                interstitialAdConfigBuilder.withBid(payload);
            }
            interstitialAd.loadAd(interstitialAdConfigBuilder.build());
        } catch (Throwable e) {
            // Any exception during setup is reported and becomes onLoadFailed with
            // INTERNAL_ERROR's name and UNKNOWN, so a failed setup still ends the load with a
            // callback.
            Logger.error("error:", e);
            ErrorReporter.getInstance()
                         .report(HandledExceptionKeys.FAILED_LOADING_ADD, e);
            listener.onLoadFailed(AdError.INTERNAL_ERROR.name(), AdError.UNKNOWN);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        listener.onClicked();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        listener.onLoaded();
    }

    @Override
    public void onError(Ad ad, com.facebook.ads.AdError adError) {
        Logger.info("failed with code: " + adError.getErrorMessage());
        AdError octopusAdError = FacebookAdapter.toAdError(adError.getErrorCode());
        // The message joins the code and text, e.g. code 7 with "x" gives "7:x"; showRequested
        // then picks the show or load failure path.
        String message = adError.getErrorCode() + ":" + adError.getErrorMessage();
        if (showRequested) {
            listener.onShowFailed(message);
        } else {
            listener.onLoadFailed(message, octopusAdError);
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        listener.onClosed();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        listener.onOpened();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        listener.onImpression();
    }

    @Override
    public void showAd(Context context) {
        Logger.traceCall();
        try {

            listener.onShowStarted();
            showRequested = true;
            // A loaded ad can still be invalidated, so each outcome ends in either show() or
            // onShowFailed with its own message; before any load interstitialAd is null, and the
            // resulting exception is reported as "exception".
            if (interstitialAd.isAdLoaded()) {
                if (!interstitialAd.isAdInvalidated()) {
                    interstitialAd.show();
                } else {
                    listener.onShowFailed("ad expired");
                }
            } else {
                listener.onShowFailed("not loaded");
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance()
                         .report(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            listener.onShowFailed("exception");
        }
    }
}
