/*
 * Adapts Unity Ads full-screen placements, interstitial or rewarded, to the mediation AdProvider
 * contract and supplies a bidder token for bidding. Static state is shared by all instances: a
 * single-thread executor runs construction-time initialization and every load in order,
 * initStarted lets one initialization attempt proceed, initLatch lets callers block until its
 * result, and lastConsent stops repeated consent writes. load submits loadAd, which may
 * initialize, pushes consent and loads either plainly or with bid markup and a fresh object id.
 * showAd passes that same object id back, and two inner listeners forward SDK events for this
 * placement to the AdProviderCallback.
 */
package com.melravo.sdk.providers.unity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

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
import com.melravo.sdk.mediation.BidderTokenProvider;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class UnityFullScreenAdProvider implements AdProvider, BidderTokenProvider, Proguard.KeepMethods {

    private final String placementId;
    private final AdType adType;
    private final AdProviderCallback listener;
    private final LoadListener loadListener;
    private final ShowListener showListener;
    private final AppMediationSettings settings;
    private final String gameId;

    /**
     * Static, so consent metadata is written once per change in consent across all instances, not
     * once per load.
     */
    private static Pam.PrivacyConsent lastConsent;

    /**
     * Counted down by an initialization result, whether success or failure; a retry after a failure
     * waits on a new one. getBidderToken and the initializer wait on it with a bounded timeout.
     */
    private static CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * Set by the first caller of waitForUnityAdsInitializeIfNeeded; it is cleared again only on
     * initialization failure, which allows a retry.
     */
    private static AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * One thread for all instances: a construction-time init submitted here finishes or times out
     * before later loads run, and loads run one at a time, with a blocking init wait delaying the
     * tasks behind it.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private String bidderToken;
    /**
     * Set to a new random UUID on each bid load and to null on a plain load; showAd sends it so
     * the show refers to the ad loaded with that markup.
     */
    private String bidObjectId;

    public UnityFullScreenAdProvider(AdNetworkConfig adNetworkConfig, AdProviderCallback callback) {
        placementId = UnityPlacementResolver.resolve(adNetworkConfig.unitId);
        adType = adNetworkConfig.adType;
        settings = adNetworkConfig.settings;
        gameId = adNetworkConfig.appId;
        listener = callback;
        loadListener = new LoadListener();
        showListener = new ShowListener();
        initializeOnConstructIfNeeded(adNetworkConfig.context);
    }

    /**
     * Runs on the executor thread, so the constructor does not block on the init wait.
     */
    private void initializeAsync(Context context) {
        waitForUnityAdsInitializeIfNeeded(context);
    }

    private void loadAd(Context context, String bidPayload) {
        try {
            initializeOnLoadIfNeeded(context);
            // If initialization is still pending after the wait, for example because it timed out,
            // the load fails with NOT_CONFIGURED instead of being attempted.
            if (UnityAds.isInitialized()) {
                Logger.debug("Unity Load Runner");
                setConsentToUnity(context);

                if (bidPayload == null) {
                    // Cleared so the next show uses the overload without options rather than an id
                    // from an earlier bid load.
                    bidObjectId = null;
                    UnityAds.load(placementId, loadListener);
                } else {
                    UnityAdsLoadOptions loadOptions = getLoadOptionsForBidPayload(bidPayload);
                    UnityAds.load(placementId, loadOptions, loadListener);
                }

            } else {
                listener.onLoadFailed("not initialized", AdError.NOT_CONFIGURED);
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_LOADING_ADD, e);
            listener.onLoadFailed(e.getMessage(), AdError.INTERNAL_ERROR);
        }
    }

    private UnityAdsLoadOptions getLoadOptionsForBidPayload(String bidPayload) {
        bidObjectId = UUID.randomUUID().toString();
        UnityAdsLoadOptions loadOptions = new UnityAdsLoadOptions();
        loadOptions.setAdMarkup(bidPayload);
        loadOptions.setObjectId(bidObjectId);
        return loadOptions;
    }

    public static String getSdkVersion() {
        return UnityAds.getVersion();
    }

    /**
     * Returns null after a plain load, which selects the show call without options.
     */
    private UnityAdsShowOptions getUnityShowOptionsForBidPayload() {
        if (bidObjectId == null) {
            return null;
        }

        UnityAdsShowOptions showOptions = new UnityAdsShowOptions();
        showOptions.setObjectId(bidObjectId);
        return showOptions;
    }


    private void initializeOnConstructIfNeeded(Context context) {
        if (settings.getAdNetworksInitializationPolicy() != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION) {
            return;
        }
        executor.submit(() -> initializeAsync(context));
    }

    /**
     * Called from loadAd on the executor thread, so under the first-load policy the first load
     * waits up to the configured seconds for initialization.
     */
    private void initializeOnLoadIfNeeded(Context context) {
        if (settings.getAdNetworksInitializationPolicy() != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD) {
            return;
        }
        waitForUnityAdsInitializeIfNeeded(context);
    }

    @Override
    public void destroy() {
        listener.destroy();
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getBidderToken() {
        // Only a non-null token is cached; if getToken returns null, the next call waits on the
        // latch again.
        if (bidderToken != null) {
            return bidderToken;
        }

        try {
            // The wait is bounded, and an interruption is reported, after which the token is
            // requested anyway.
            initLatch.await(settings.getUnityExactSecondsToWaitForInit(), TimeUnit.SECONDS);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
        bidderToken = UnityAds.getToken();
        return bidderToken;
    }

    @Override
    public String getName() {
        return "Unity";
    }

    @Override
    public void load(Context context, String bidPayload) {
        Logger.trace();
        listener.onLoadStarted();
        // Below API level 19 the load fails at once and nothing is submitted to the executor.
        if (Build.VERSION.SDK_INT < 19) {
            final String errorMessage = "Unity supports SDK 19 and up";
            ErrorReporter.getInstance().report(HandledExceptionKeys.REPORTED_EXCEPTION, errorMessage);
            listener.onLoadFailed(errorMessage, AdError.INVALID_REQUEST);
            return;
        }
        // Returns at once; the result arrives through loadListener or through the failure paths in
        // loadAd.
        executor.submit(() -> loadAd(context, bidPayload));
    }

    private void notifyAdLoaded() {
        listener.onLoaded();
    }

    private void setConsentToUnity(Context context) {
        final Pam.PrivacyConsent consent = Pam.getPrivacyConsent();
        // The first call always writes, since lastConsent starts as null; the same consent value
        // as last time skips both metadata writes.
        if (lastConsent == consent) {
            return;
        }
        lastConsent = consent;
        Logger.info("Setting unity consent to: " + consent.name());
        // Only NON_RESTRICTED counts as consent, so every other value writes false under both
        // keys.
        boolean consentGiven = consent == Pam.PrivacyConsent.NON_RESTRICTED;
        {
            MetaData metaData = new MetaData(context);
            // Consent status accepts a boolean. If user consent is given, this should be true.
            metaData.set("privacy.consent", consentGiven);
            metaData.commit();
        }
        {
            MetaData metaData = new MetaData(context);
            // Consent status accepts a boolean. If user consent is given, this should be true.
            metaData.set("gdpr.consent", consentGiven);
            metaData.commit();
        }
    }

    private void setGoogleFamilyCompliance(Context context) {
        MetaData metaData = new MetaData(context);
        metaData.set("privacy.mode", "none");
        metaData.commit();
    }

    @Override
    public void showAd(Context context) {
        try {
            Logger.debug(placementId);
            listener.onShowStarted();
            if (Build.VERSION.SDK_INT < 19) {
                final String errorMessage = "Unity supports SDK 19 and up";
                ErrorReporter.getInstance().report(HandledExceptionKeys.REPORTED_EXCEPTION, errorMessage);
                listener.onShowFailed(errorMessage);
                return;
            }

            // The context is cast to Activity; any other context throws, and the catch reports it
            // as onShowFailed("exception").
            UnityAdsShowOptions showOptions = getUnityShowOptionsForBidPayload();

            if (showOptions == null) {
                UnityAds.show((Activity) context, placementId, showListener);
            } else {
                UnityAds.show((Activity) context, placementId, showOptions, showListener);
            }
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            listener.onShowFailed("exception");
        }
    }

    private class ShowListener implements IUnityAdsShowListener {
        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            // Events for other placement ids are ignored, so each instance reacts only to its own
            // placement.
            if (!UnityFullScreenAdProvider.this.placementId.equals(placementId)) {
                return;
            }
            Logger.debug(UnityFullScreenAdProvider.this.placementId + " " + state.name());

            // A reward is sent only for rewarded ads that reached COMPLETED; a skipped rewarded ad
            // yields onClosed alone, and onClosed follows in every case.
            if (adType == AdType.REWARDED_VIDEO) {
                if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
                    listener.onRewardedVideoCompleted();
                }
            }
            listener.onClosed();
        }

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            if (!UnityFullScreenAdProvider.this.placementId.equals(placementId)) {
                return;
            }

            ErrorReporter.getInstance().report(HandledExceptionKeys.REPORTED_EXCEPTION,
                    "UnityAdsErrorCalled: " + error.name() + " on: " + placementId);
            listener.onShowFailed(error.name());
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            if (UnityFullScreenAdProvider.this.placementId.equals(placementId)) {
                listener.onDisplayed();
            }
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            if (UnityFullScreenAdProvider.this.placementId.equals(placementId)) {
                listener.onClicked();
            }
        }
    }

    /**
     * Unlike ShowListener, these callbacks forward without checking the placement id.
     */
    private class LoadListener implements IUnityAdsLoadListener {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            notifyAdLoaded();
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Logger.debug(placementId + ": " + message);
            // Every load failure maps to NO_FILL, and the message joins the error name and text
            // with a colon.
            listener.onLoadFailed(error + ":" + message, AdError.NO_FILL);
            Logger.warn("Failed to load: " + message);
        }
    }

    private synchronized void waitForUnityAdsInitializeIfNeeded(Context context) {
        // Only the caller that flips the flag continues, and later callers return at once without
        // waiting on the latch. Below API 19, or when the SDK is already initialized, the method
        // returns with the flag left set.
        if (initStarted.getAndSet(true)) {
            Logger.info("UnityAds init already called - skipping.");
            return;
        }

        if (Build.VERSION.SDK_INT < 19) {
            final String errorMessage = "Unity supports SDK 19 and up";
            ErrorReporter.getInstance().report(HandledExceptionKeys.REPORTED_EXCEPTION, errorMessage);
            return;
        }
        if (UnityAds.isInitialized()) {
            return;
        }
        try {
            Logger.info("UnityAds initializing...");
            // A latch already counted down by a failed attempt is replaced, so the retry waits for
            // its own result rather than passing straight through.
            if (initLatch.getCount() == 0) {
                initLatch = new CountDownLatch(1);
            }
            setGoogleFamilyCompliance(context);
            UnityAds.initialize(context, gameId, settings.isInTestMode(), new IUnityAdsInitializationListener() {

                @Override
                public void onInitializationComplete() {
                    Logger.trace();
                    initLatch.countDown();
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message) {
                    Logger.trace();
                    initLatch.countDown();
                    // Resetting the flag lets a later call try again, on a new latch.
                    initStarted.set(false);
                    Logger.warn("Failed to initialize: " + message);
                    ErrorReporter.getInstance().report(HandledExceptionKeys.REPORTED_EXCEPTION, "UnityAds init failed: " + message);
                }
            });
            // Blocks the calling thread for at most the configured seconds; on a timeout
            // initialization keeps running, and the latch still drops when a result arrives.
            initLatch.await(settings.getUnityExactSecondsToWaitForInit(), TimeUnit.SECONDS);
        } catch (Throwable e) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
        }
    }


}
