/*
 * Connects the Google Mobile Ads interstitial to the mediation AdProvider contract. The provider
 * is itself the InterstitialAdLoadCallback given to InterstitialAd.load. load passes the work to
 * ThreadUtils.execute. There, loadAd may initialize the SDK, builds the request and starts the
 * load. onAdLoaded stores the ad; onAdFailedToLoad logs a stat and posts the failure back through
 * ThreadUtils. showAd needs an Activity and a stored ad, and it forwards full-screen events to the
 * listener.
 */
package com.melravo.sdk.providers.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.ThreadUtils;
import com.melravo.sdk.config.AdNetworkConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;
import com.melravo.sdk.providers.common.AnalyticsLogger;

public class AdmobInterstitialProvider extends InterstitialAdLoadCallback implements AdProvider, Proguard.KeepMethods {
    private final AnalyticsLogger statsReporter;
    private final AppMediationSettings settings;
    private final AdProviderCallback listener;
    private final AdNetworkType networkType;
    private final String adUnitId;

    /**
     * Replaced on each successful load and null before the first one. showAd reads it into a local
     * variable.
     */
    private InterstitialAd interstitialAd;

    public static String getSdkVersion() {
        return AdmobHelper.getSdkVersion();
    }

    public AdmobInterstitialProvider(AdNetworkConfig config, AnalyticsLogger statsReporter, AdProviderCallback listener) {
        this.networkType = config.networkType;
        this.adUnitId = config.unitId;
        this.settings = config.settings;
        this.statsReporter = statsReporter;

        this.listener = listener;

        // Under the construction policy, the SDK is initialized with the config's context;
        // otherwise loadAd may do it later.
        initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode) {
        if (mode == settings.getAdNetworksInitializationPolicy()) {
            // The application context is passed, so no Activity context is handed to
            // initialization.
            AdmobHelper.initialize(context.getApplicationContext());
        }
    }

    @Override
    public void destroy() {
        listener.destroy();
    }

    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public String getName() {
        // Any network type other than ADMOB is reported as "GAM".
        return networkType == AdNetworkType.ADMOB
                ? "Admob"
                : "GAM"
                ;
    }

    @Override
    public void load(Context context, String adMarkup) {
        // Loading runs through ThreadUtils.execute. adMarkup is not used by this provider.
        ThreadUtils.execute(() -> loadAd(context));
    }

    private void loadAd(Context context) {
        try {
            Logger.trace();

            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            listener.onLoadStarted();

            // Only ADMOB requests are built with the app's mediation settings; GAM requests use
            // only the context.
            AdRequest adRequest = networkType == AdNetworkType.ADMOB
                    ? AdmobHelper.buildAdRequest(context, settings)
                    : AdmobHelper.buildAdRequest(context);

            InterstitialAd.load(context, adUnitId, adRequest, this);
        } catch (Throwable e) {
            Logger.error("error: ", e);
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_LOADING_ADD, e);
            // This path passes only the INTERNAL_ERROR name, without the AdError argument that
            // notifyInternalFailure supplies.
            this.listener.onLoadFailed(AdError.INTERNAL_ERROR.name());
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        try {
            // The raw SDK code is mapped to a mediation AdError and also logged to analytics
            // unmapped. Notifying the listener is posted through ThreadUtils.
            final int errorCode = loadAdError.getCode();
            final AdError error = AdmobHelper.toAdError(errorCode);
            Logger.debug(error.name());
            statsReporter.logEvent("OF", "re", errorCode);
            ThreadUtils.execute(() -> notifyFailedToLoad(error));
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
            // If the mapping or the logging throws, the listener still gets INTERNAL_ERROR, so
            // every load gets an answer.
            ThreadUtils.execute(() -> notifyInternalFailure());
        }
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        // The ad is stored before onLoaded, so a listener that shows right away finds it set.
        this.interstitialAd = interstitialAd;
        this.listener.onLoaded();
    }

    private void notifyFailedToLoad(AdError error) {
        try {
            // Exceptions thrown by the listener are reported here rather than passed back to
            // ThreadUtils.
            listener.onLoadFailed(error.name(), error);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    private void notifyInternalFailure() {
        try {
            listener.onLoadFailed(AdError.INTERNAL_ERROR.name(), AdError.INTERNAL_ERROR);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }

    @Override
    public void showAd(Context context) {
        Logger.check(context instanceof Activity, "Context must be activity!");
        listener.onShowStarted();

        // A local copy keeps the null check and the show call on the same ad, even if a later load
        // replaces the field.
        final InterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd == null) {
            listener.onShowFailed("not loaded");
            return;
        }

        // The content callback is attached before show() so that no full-screen event arrives
        // without a handler.
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                listener.onOpened();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                // Show errors are mapped through the same toAdError as load errors, and only the
                // enum name is forwarded.
                listener.onShowFailed(AdmobHelper.toAdError(adError.getCode()).name());
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onClosed();
            }

            @Override
            public void onAdImpression() {
                listener.onImpression();
            }

            @Override
            public void onAdClicked() {
                listener.onClicked();
            }
        });
        // The cast needs an Activity; the check above only flags a context that is not one.
        interstitialAd.show((Activity) context);
    }
}
