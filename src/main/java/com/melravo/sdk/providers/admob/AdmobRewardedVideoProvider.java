/*
 * Connects Google Mobile Ads rewarded ads to the mediation AdProvider contract, with the provider
 * acting as its own RewardedAdLoadCallback. Loading is passed to ThreadUtils.execute, which may
 * initialize the SDK, builds the request and calls RewardedAd.load. onAdLoaded stores the ad for
 * showAd, and a load failure goes straight to the listener as the numeric code. showAd attaches a
 * full-screen callback, shows the ad in an Activity and reports an earned reward through
 * onUserEarnedReward.
 */
package com.melravo.sdk.providers.admob;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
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

public class AdmobRewardedVideoProvider extends RewardedAdLoadCallback implements AdProvider, Proguard.KeepMethods {
    private final AppMediationSettings settings;
    private final AdProviderCallback listener;
    private final AdNetworkType networkType;
    private final String adUnitId;

    /**
     * Null until the first successful load and replaced by each later one.
     */
    private RewardedAd rewardedAd;

    public static String getSdkVersion() {
        return AdmobHelper.getSdkVersion();
    }

    public AdmobRewardedVideoProvider(AdNetworkConfig config, AdProviderCallback listener) {
        this.networkType = config.networkType;
        this.adUnitId = config.unitId;
        this.settings = config.settings;
        this.listener = listener;

        // Initializes the SDK here only under the construction policy; under the first-load
        // policy, loadAd does it.
        initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode) {
        if (mode == settings.getAdNetworksInitializationPolicy()) {
            AdmobHelper.initialize(context.getApplicationContext());
        }
    }

    @Override
    public void destroy() {
        listener.destroy();
    }

    public AdType getAdType() {
        return AdType.REWARDED_VIDEO;
    }

    @Override
    public String getName() {
        return networkType == AdNetworkType.ADMOB
                ? "Admob"
                : "GAM"
                ;
    }

    @Override
    public void load(Context context, String adMarkup) {
        // adMarkup is not used; the ad is requested by unit ID alone.
        ThreadUtils.execute(() -> loadAd(context));
    }

    private void loadAd(Context context) {
        try {
            Logger.trace();

            initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

            listener.onLoadStarted();

            // Only ADMOB requests carry the app's mediation settings.
            AdRequest adRequest = networkType == AdNetworkType.ADMOB
                    ? AdmobHelper.buildAdRequest(context, settings)
                    : AdmobHelper.buildAdRequest(context);

            RewardedAd.load(context, adUnitId, adRequest, this);
        } catch (Throwable e) {
            Logger.error("error: ", e);
            // A failure here goes to the error log and the listener only, as the INTERNAL_ERROR
            // name.
            this.listener.onLoadFailed(AdError.INTERNAL_ERROR.name());
        }
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        final int errorCode = loadAdError.getCode();
        // The mapped AdError is only logged. The listener receives the raw code as text; for
        // example, code 3 becomes "3".
        final AdError error = AdmobHelper.toAdError(errorCode);
        Logger.debug(error.name());
        listener.onLoadFailed(String.valueOf(errorCode));
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        // Stored before onLoaded, so a listener that shows right away finds the ad.
        this.rewardedAd = rewardedAd;
        this.listener.onLoaded();
    }

    @Override
    public void showAd(Context context) {
        // Any exception in showing, including a failed Activity cast, ends as
        // onShowFailed("exception").
        try {
            Logger.check(context instanceof Activity, "Context must be activity!");
            listener.onShowStarted();

            // A local copy keeps the null check and the later calls on the same ad, even if a new
            // load replaces the field.
            final RewardedAd rewardedAd = this.rewardedAd;
            if (rewardedAd == null) {
                listener.onShowFailed("not loaded");
                return;
            }

            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    listener.onOpened();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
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
            // The reward callback is supplied together with show(). Any reward goes to
            // onUserEarnedReward.
            rewardedAd.show((Activity) context, this::onUserEarnedReward);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            listener.onShowFailed("exception");
        }
    }

    private void onUserEarnedReward(RewardItem rewardItem) {
        // The reward item's type and amount are dropped; the listener is told only that the video
        // completed.
        listener.onRewardedVideoCompleted();
    }
}
