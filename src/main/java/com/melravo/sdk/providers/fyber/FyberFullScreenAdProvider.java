/*
 * Loads and shows Fyber full-screen ads of the configured ad type and maps the Inneractive
 * request, event and reward callbacks onto an AdProviderCallback. Initialization is shared by
 * every instance through static state: an AtomicBoolean lets only the first caller start it, and a
 * CountDownLatch lets that caller wait for the init callback for up to the network's load timeout.
 * Initialization and ad requests both run on one static single-thread executor, so a load queued
 * after construction-time init starts only after that init has finished waiting. Once the SDK
 * reports itself initialized, each load creates a new ad spot. A successful request attaches this
 * object to the spot's controller before onLoaded is reported.
 */
package com.melravo.sdk.providers.fyber;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.config.AdNetworkConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class FyberFullScreenAdProvider implements AdProvider, InneractiveAdSpot.RequestListener, InneractiveFullscreenAdEventsListener, InneractiveFullScreenAdRewardedListener, Proguard.KeepMethods {

    /**
     * Shared by every instance: tasks run one at a time in submission order, so init and loads
     * never overlap, and a long init wait delays every queued load.
     */
    private final static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by the first waitForFyberInitializeIfNeeded call across all instances and never reset,
     * so init is started once per process and not retried after a failure.
     */
    private static final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * A count of one means the single init callback releases the waiting initializer.
     */
    private static final CountDownLatch initLatch = new CountDownLatch(1);
    private final String appId;
    private final String placementId;
    private final AdType adType;
    private final AdProviderCallback listener;
    private final AppMediationSettings settings;
    private InneractiveAdSpot adSpot;

    public FyberFullScreenAdProvider(AdNetworkConfig adNetworkConfig, AdProviderCallback listener) {
        adType = adNetworkConfig.adType;
        appId = adNetworkConfig.appId;
        placementId = adNetworkConfig.unitId;
        this.settings = adNetworkConfig.settings;
        this.listener = listener;
        initializeOnConstructIfNeeded(adNetworkConfig.context);
    }

    private void initializeSdk(Context context) {
        waitForFyberInitializeIfNeeded(context);
    }

    /**
     * Both branches count down the latch, so a failed init also ends the wait early instead of
     * running until the timeout; the user id and consent are applied only on success.
     */
    private static void onFyberInitStatus(Context context, OnFyberMarketplaceInitializedListener.FyberInitStatus status) {
        switch (status) {
            case SUCCESSFULLY:
                InneractiveAdManager.setUserId(getOrCreateRandomUserId(context));
                setFyberConsentStatus(Pam.getPrivacyConsent());
                initLatch.countDown();
                Logger.debug("Fyber initialized");
                break;
            default:
                Logger.warn("Fyber failed to initialize");
                ErrorReporter.getInstance()
                             .report(HandledExceptionKeys.REPORTED_EXCEPTION, "Fyber Initialization failed: " + status.name());
                initLatch.countDown();
                break;
        }
    }

    /**
     * Runs on the executor. Under the on-first-load policy it may block here for init, and then
     * wasInitialized decides whether to fail with "not initialized" or to build a new spot that
     * replaces adSpot.
     */
    private void loadAdSpot(Context context) {
        try {
            initializeOnLoadIfNeeded(context);
            if (!InneractiveAdManager.wasInitialized()) {
                Logger.warn("Load called but not initialized. failing load.");
                listener.onLoadFailed("not initialized");
            } else {
                adSpot = InneractiveAdSpotManager.get()
                                                 .createSpot();
                InneractiveFullscreenUnitController fullscreenUnitController = new InneractiveFullscreenUnitController();
                adSpot.addUnitController(fullscreenUnitController);
                InneractiveAdRequest inneractiveAdRequest = new InneractiveAdRequest(placementId);
                // The listener is set before requestAd, so the request result reaches this object.
                adSpot.setRequestListener(this);

                adSpot.requestAd(inneractiveAdRequest);
            }
        } catch (Throwable e) {
            ErrorReporter.getInstance()
                         .report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
            // The exception message is appended as is; a null message gives "EXCEPTION:null".
            listener.onLoadFailed("EXCEPTION:" + e.getMessage());
        }
    }

    /**
     * CANCELLED, CONNECTION_TIMEOUT and CONNECTION_ERROR all become NETWORK_ERROR, both
     * configuration codes become NOT_CONFIGURED, and any code not listed becomes UNKNOWN.
     */
    private AdError fyberErrorToOctopusError(InneractiveErrorCode errorCode) {
        switch (errorCode) {
            case SERVER_INVALID_RESPONSE:
                return AdError.SERVER_ERROR;
            case LOAD_TIMEOUT:
                return AdError.TIMEOUT;
            case NO_FILL:
                return AdError.NO_FILL;
            case SPOT_DISABLED:
                return AdError.DISABLED;
            case CANCELLED:
                return AdError.NETWORK_ERROR;
            case CONNECTION_TIMEOUT:
                return AdError.NETWORK_ERROR;
            case CONNECTION_ERROR:
                return AdError.NETWORK_ERROR;
            case ERROR_CONFIGURATION_MISMATCH:
                return AdError.NOT_CONFIGURED;
            case ERROR_CONFIGURATION_NO_SUCH_SPOT:
                return AdError.NOT_CONFIGURED;
            case SERVER_INTERNAL_ERROR:
                return AdError.INTERNAL_ERROR;
            default:
                return AdError.UNKNOWN;
        }
    }

    /**
     * A non-empty external user id from Pam wins. Otherwise a random UUID is created once and
     * stored in the private "fyber_prefs" preferences under "fyberUserId", so later launches reuse
     * it; apply writes it asynchronously.
     */
    private static String getOrCreateRandomUserId(Context context) {

        String externalUserId = Pam.getExternalUserId();

        if (!TextUtils.isEmpty(externalUserId)) {

            return externalUserId;
        } else {
            SharedPreferences sp = context.getSharedPreferences("fyber_prefs", Context.MODE_PRIVATE);
            String userId = sp.getString("fyberUserId", null);
            if (userId == null) {
                userId = UUID.randomUUID()
                             .toString();
                sp.edit()
                  .putString("fyberUserId", userId)
                  .apply();
            }
            return userId;
        }
    }

    private static String name() {
        return "FyberFullScreenAdProvider";
    }

    public static String getSdkVersion() {
        return InneractiveAdManager.getVersion();
    }

    /**
     * NON_RESTRICTED and RESTRICTED set opposite GDPR consent flags and different US privacy
     * strings; any other consent value leaves both settings unchanged.
     */
    private static void setFyberConsentStatus(Pam.PrivacyConsent privacyConsent) {
        switch (privacyConsent) {
            case NON_RESTRICTED:
                InneractiveAdManager.setGdprConsent(true);
                InneractiveAdManager.setUSPrivacyString("1YNN");
                break;
            case RESTRICTED:
                InneractiveAdManager.setGdprConsent(false);
                InneractiveAdManager.setUSPrivacyString("1YYN");
                break;
        }
    }

    private void initializeOnConstructIfNeeded(Context context) {
        AdNetworkInitializationMode adNetworksInitializationPolicy = settings.getAdNetworksInitializationPolicy();

        if (adNetworksInitializationPolicy != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION) {
            return;
        }

        // Queued on the executor rather than run inline, because the init wait can block until the
        // timeout; the constructor therefore returns at once.
        executor.submit(() -> initializeSdk(context));
    }

    private void initializeOnLoadIfNeeded(Context context) {
        AdNetworkInitializationMode adNetworksInitializationPolicy = settings.getAdNetworksInitializationPolicy();

        if (adNetworksInitializationPolicy != AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD) {
            return;
        }

        // Reached only from loadAdSpot on the executor thread, so a block here holds that thread
        // and not the caller of load.
        waitForFyberInitializeIfNeeded(context);
    }

    /**
     * synchronized locks only this instance, so the static initStarted flag is what limits init to
     * one start. Only the starting caller waits on the latch, and later callers return at once.
     * For example, with a Fyber timeout of 10 and no callback, the wait ends after 10 seconds and
     * loadAdSpot goes on to its wasInitialized check.
     */
    private synchronized void waitForFyberInitializeIfNeeded(Context context) {
        if (initStarted.getAndSet(true)) {
            Logger.debug("Fyber init already called - skipping.");
            return;
        }
        Logger.debug("Fyber initalizing...");
        try {
            InneractiveAdManager.initialize(context, appId, (status) -> FyberFullScreenAdProvider.onFyberInitStatus(context, status));
            // Block until the init callback fires or the configured timeout passes
            initLatch.await(settings.getLoadAdTimeoutSecondsByNetwork(AdNetworkType.FYBER), TimeUnit.SECONDS);
        } catch (Throwable e) {
            // Exceptions, including an interrupted wait, are reported and swallowed; initStarted
            // stays true either way.
            ErrorReporter.getInstance()
                         .report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);

        }
    }

    @Override
    public void destroy() {
        // Only calls listener.destroy(); adSpot is left as it is.
        listener.destroy();
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String getName() {
        return "Fyber";
    }

    @Override
    public void load(Context context, String adMarkup) {
        Logger.traceCall();
        listener.onLoadStarted();
        // onLoadStarted fires on the caller's thread, and the request itself is queued, so the
        // result arrives later through the request listener or onLoadFailed.
        executor.submit(() -> loadAdSpot(context));

    }

    @Override
    public void onAdClicked(InneractiveAdSpot spot) {

        listener.onClicked();
    }

    @Override
    public void onAdDismissed(InneractiveAdSpot spot) {

        listener.onClosed();
    }

    @Override
    public void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError error) {
        listener.onShowFailed(error.getMessage());
    }

    @Override
    public void onAdImpression(InneractiveAdSpot spot) {
        // Forwarded on every impression callback, with no once-only guard here.
        listener.onDisplayed();
    }

    @Override
    public void onAdRewarded(InneractiveAdSpot spot) {
        // The reward event is reported as onRewardedVideoCompleted.
        listener.onRewardedVideoCompleted();
    }

    /**
     * Required by the events listener interface; neither browser nor external app events are
     * forwarded.
     */
    @Override
    public void onAdWillCloseInternalBrowser(InneractiveAdSpot spot) {

    }

    @Override
    public void onAdWillOpenExternalApp(InneractiveAdSpot spot) {

    }

    @Override
    public void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode) {
        listener.onLoadFailed(errorCode.name(), fyberErrorToOctopusError(errorCode));
    }

    @Override
    public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot) {
        // The cast expects the selected controller to be the fullscreen controller added in
        // loadAdSpot. The listeners are attached before onLoaded, so events raised during show
        // reach this object.
        InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) spot.getSelectedUnitController();
        controller.setRewardedListener(this);
        controller.setEventsListener(this);

        listener.onLoaded();
    }

    @Override
    public void showAd(Context context) {
        try {
            Logger.traceCall();
            this.listener.onShowStarted();
            // adSpot stays null until a load runs on an initialized SDK, and until then every show
            // fails with "not ready".
            if ((adSpot == null) || (!adSpot.isReady())) {
                listener.onShowFailed("not ready");
                return;
            }
            InneractiveFullscreenUnitController controller = ((InneractiveFullscreenUnitController) adSpot.getSelectedUnitController());
            // The context must be an Activity; any other context makes the cast throw, which the
            // catch reports as "exception".
            controller.show(((Activity) context));
        } catch (Throwable e) {
            Logger.error("error:", e);
            ErrorReporter.getInstance()
                         .report(HandledExceptionKeys.FAILED_SHOWING_ADD, e);
            listener.onShowFailed("exception");
        }
    }
}
