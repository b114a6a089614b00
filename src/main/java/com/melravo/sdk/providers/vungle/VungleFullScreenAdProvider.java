/*
 * Adapts the Vungle SDK to the mediation layer's AdProvider and BidderTokenProvider contracts for
 * full-screen ads, either interstitial or rewarded depending on the configured ad type.
 * Construction and load both hand work to one shared single-thread executor. There the code may
 * call Vungle.init and then block on the static latch until an init callback counts it down or the
 * configured timeout passes; the actual load is then posted to the UI thread. A load stores any
 * bid markup in adMarkup, which showAd later uses to check and play that same ad. The adInProgress
 * flag is set when a load succeeds and cleared when a show ends or fails; while it is set,
 * getBidderToken returns null.
 */
package com.melravo.sdk.providers.vungle;

import android.content.Context;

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
import com.melravo.sdk.mediation.BidderTokenProvider;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;
import com.melravo.sdk.providers.common.ProviderUtils;
import com.vungle.warren.BuildConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.VungleSettings;
import com.vungle.warren.error.VungleException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class VungleFullScreenAdProvider implements AdProvider, BidderTokenProvider, Proguard.KeepMethods {

    /**
     * Shared by every instance and counted down once per successful or failed init; a retry after
     * a failed init waits on a new one.
     */
    public static CountDownLatch initLatch = new CountDownLatch(1);
    /**
     * One worker thread shared by all instances, so init waits triggered by construction and by
     * loads run one after another and never block the calling thread.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Static, so every instance in the process shares one app id; the constructor rejects a
     * second, different one.
     */
    private static String vungleAppId;
    private final Context context;
    private final AppMediationSettings settings;
    private final AdProviderCallback listener;

    private final String placementId;

    private final AdType adType;

    /**
     * True from a successful load until the shown ad ends, fails or cannot play.
     */
    private boolean adInProgress;
    /**
     * Bid markup of the last load, or null for a load without markup. It picks which canPlayAd and
     * playAd overloads showAd calls, and it is cleared when a load fails.
     */
    private String adMarkup;

    public VungleFullScreenAdProvider(AdNetworkConfig config, AdProviderCallback listener) {
        adType = config.adType;

        // A null stored id or the same id again is accepted, for example two placements under one
        // app. A different id throws and leaves the static id unchanged.
        if (vungleAppId != null && (!vungleAppId.equals(config.appId))) {
            throw new IllegalStateException("Vungle App can use only one Vungle app Id.");
        }
        vungleAppId = config.appId;

        context = config.context;
        placementId = config.unitId;
        settings = config.settings;
        this.listener = listener;

        // Queued rather than run inline because init may block on the latch. It only calls init
        // when the policy is init-on-construction.
        executor.submit(() -> initOnConstruction());
    }

    private void initOnConstruction() {
        waitForVungleToInitializeIfNeeded(AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }

    private void loadAd(Context context, String adMarkup) {
        loadInternal(context, placementId, adMarkup);
    }

    /**
     * Runs on the executor. After the possible blocking init wait, the load is posted to the UI
     * thread only if Vungle reports itself initialized. An init that failed or has not finished by
     * the timeout ends here with NOT_CONFIGURED.
     */
    private void initAndLoad(Context context, String adMarkup) {
        try {
            waitForVungleToInitializeIfNeeded(AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
            if (Vungle.isInitialized()) {
                ThreadUtils.runOnUiThread(() -> loadAd(context, adMarkup));
            } else {
                listener.onLoadFailed("not initialized", AdError.NOT_CONFIGURED);
            }
        } catch (Throwable t) {
            Logger.error("error: ", t);
            ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_LOADING_ADD, t);
            listener.onLoadFailed(t.getMessage(), AdError.INTERNAL_ERROR);
        }
    }

    public static String getSdkVersion() {
        return ProviderUtils.getVersionFromBuildConfig(BuildConfig.class);
    }

    private void loadInternal(Context context, String slotId, String adMarkup) {
        try {
            // Only NON_RESTRICTED maps to OPTED_IN and every other consent value opts out. The
            // same value sets both the consent status and the CCPA status before each load.
            final Vungle.Consent consent = Pam.getPrivacyConsent() == Pam.PrivacyConsent.NON_RESTRICTED ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
            Vungle.updateConsentStatus(consent, "1.0.0");
            Vungle.updateCCPAStatus(consent);

            LoadAdCallback loadAdCallback = new LoadAdCallback() {
                @Override
                public void onAdLoad(String id) {
                    Logger.traceParams(id);
                    listener.onLoaded();
                    // Set after the listener is told, so a bidder token requested synchronously
                    // from onLoaded still sees the earlier flag value.
                    adInProgress = true;
                }

                @Override
                public void onError(String id, VungleException exception) {
                    Logger.traceParams(id + ": " + exception.getLocalizedMessage() + exception.getExceptionCode());
                    // Clearing the markup makes a later showAd use the markup-less canPlayAd and
                    // playAd path. Every load error is reported as NO_FILL, whatever its exception
                    // code.
                    VungleFullScreenAdProvider.this.adMarkup = null;
                    listener.onLoadFailed(exception.getExceptionCode() + ":" + exception.getMessage(), AdError.NO_FILL);
                    Logger.error("Failed to load: ", exception);
                }
            };

            // Without markup the placement is loaded by id alone. With markup the payload is kept,
            // so showAd checks and plays that exact ad.
            if (adMarkup == null) {
                this.adMarkup = null;
                Vungle.loadAd(slotId, loadAdCallback);
            } else {
                this.adMarkup = adMarkup;
                Vungle.loadAd(slotId, adMarkup, null, loadAdCallback);
            }
        } catch (Throwable t) {
            Logger.error("error: ", t);
            listener.onLoadFailed(t.getMessage(), AdError.INTERNAL_ERROR);
        }
    }

    /**
     * Events go out in the order reward, click, close. A reward is reported only for
     * REWARDED_VIDEO, so a completed interstitial just closes. Listener exceptions are reported,
     * not rethrown, so the caller still clears adInProgress afterwards.
     */
    private void notifyAdEnd(boolean rewarded, boolean clicked) {
        try {
            if (rewarded && adType == AdType.REWARDED_VIDEO) {
                listener.onRewardedVideoCompleted();
            }
            if (clicked) {
                listener.onClicked();
            }
            listener.onClosed();
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
        }
    }

    private void waitForVungleToInitializeIfNeeded(AdNetworkInitializationMode initiationType) {
        // Init is tried only when Vungle is not yet initialized and the caller's mode matches the
        // configured policy. For example, under an init-on-first-load policy, construction skips
        // it and the first load does it. In every other case this returns at once without waiting.
        boolean shouldTryInit = !Vungle.isInitialized() && initiationType == settings.getAdNetworksInitializationPolicy();
        if (shouldTryInit) {
            try {
                // A latch already released by an earlier init cannot be reused, so a fresh one is
                // made before trying again. A latch still at count 1 is kept.
                if (initLatch.getCount() == 0) {
                    initLatch = new CountDownLatch(1);
                }
                final VungleSettings vungleSettings = new VungleSettings.Builder().build();
                Vungle.init(vungleAppId, context.getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.trace();
                        initLatch.countDown();
                    }

                    @Override
                    public void onError(VungleException exception) {
                        try {
                            Logger.trace();
                            // Counted down on failure too, so the waiting executor thread resumes
                            // at once instead of sitting out the timeout. initAndLoad then finds
                            // Vungle uninitialized.
                            initLatch.countDown();
                            Logger.error("Failed to initialize: ", exception);
                            ErrorReporter.getInstance().report(HandledExceptionKeys.REPORTED_EXCEPTION, "Vungle init failed: " + exception.getLocalizedMessage(), exception);
                        } catch (Throwable t) {
                            Logger.error("Thrown while failed to initialize: ", t);
                        }
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {
                    }
                }, vungleSettings);
                // Blocks the executor thread for at most the configured number of seconds. The
                // boolean result is ignored, so a timeout just falls through to the caller's
                // isInitialized check.
                initLatch.await(settings.getVungleMaxSecondsToWaitForInit(), TimeUnit.SECONDS);
            } catch (Throwable t) {
                Logger.error("error: ", t);
                ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
            }
        }
    }

    @Override
    public void destroy() {
        // Only the listener is released; the shared executor, latch and app id stay as they are.
        listener.destroy();
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getBidderToken() {
        // Checked on every call, so tokens resume as soon as a show ends or fails.
        if (adInProgress) {
            // no bidding on vungle if there is an ad in progress
            Logger.info("Vungle token null because have ad in progress");
            return null;
        }
        return Vungle.getAvailableBidTokens(context, placementId, -1);
    }

    @Override
    public String getName() {
        return "Vungle";
    }

    @Override
    public void load(Context context, String adMarkup) {
        try {
            Logger.trace();
            listener.onLoadStarted();
            // listener.onLoadStarted is sent synchronously; the load result arrives later from the
            // worker and main threads.
            executor.submit(() -> initAndLoad(context, adMarkup));
        } catch (Throwable throwable) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
        }
    }

    @Override
    public void showAd(Context context) {
        try {
            listener.onShowStarted();
            // Mirrors loadInternal: an ad loaded from a bid is checked with its markup, otherwise
            // the placement id alone is checked.
            boolean cannotPlay = adMarkup == null ? !Vungle.canPlayAd(placementId) : !Vungle.canPlayAd(placementId, adMarkup);
            if (cannotPlay) {
                final String errorMessage = "Expecting ad to be ready but got can't play: " + placementId;
                ErrorReporter.getInstance().report(HandledExceptionKeys.ILLEGAL_STATE, new IllegalStateException(errorMessage));
                listener.onShowFailed("not ready");
                // The ad cannot be shown, so the flag is cleared to let tokens resume.
                // onShowFailed follows the onShowStarted sent above.
                adInProgress = false;
                return;
            }
            PlayAdCallback playAdCallback = new PlayAdCallback() {
                @Override
                public void onAdStart(String id) {
                    Logger.trace();
                    listener.onOpened();
                }

                @Override
                public void onAdEnd(String id) {

                }

                @Override
                public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
                    Logger.trace();
                    notifyAdEnd(completed, isCTAClicked);
                    // Cleared after the listener calls, so a bidder token requested during
                    // onClosed still returns null.
                    adInProgress = false;
                }

                @Override
                public void onAdClick(String id) {
                }

                @Override
                public void onAdViewed(String id) {
                    Logger.trace();
                    listener.onImpression();
                }

                @Override
                public void onAdLeftApplication(String id) {
                }

                @Override
                public void creativeId(String creativeId) {
                }

                @Override
                public void onAdRewarded(String id) {
                }

                @Override
                public void onError(String id, VungleException exception) {
                    Logger.trace();
                    Logger.error("Failed to play ad: ", exception);
                    adInProgress = false;
                    listener.onShowFailed(exception.getLocalizedMessage());
                    ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, exception);
                }
            };
            // Plays with the same markup that loadInternal stored, matching the canPlayAd check
            // above.
            if (adMarkup == null) {
                Vungle.playAd(placementId, null, playAdCallback);
            } else {
                this.adMarkup = adMarkup;
                Vungle.playAd(placementId, this.adMarkup, null, playAdCallback);

            }
        } catch (Throwable t) {
            // Any exception while checking or starting playback becomes a show failure, and the
            // flag is cleared so tokens resume.
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, t);
            listener.onShowFailed("exception");
            adInProgress = false;
        }
    }
}
