/*
 * Adapts the HyprMX rewarded placement API to the mediation AdProvider contract. The SDK is
 * started through HyprmxSdkWrapper either in the constructor or on load, depending on the
 * configured initialization policy. load hands the placement request to a background thread, and
 * HyprMX placement callbacks are forwarded to the AdProviderCallback. loadPlacement writes the
 * placement field and showAd reads it, so a show can succeed only after a load has assigned it and
 * the SDK reports an ad available. Errors during load or show are reported and turned into failure
 * callbacks.
 */
package com.melravo.sdk.providers.hyprmx;

import android.content.Context;

import com.hyprmx.android.sdk.core.HyprMX;
import com.hyprmx.android.sdk.core.HyprMXErrors;
import com.hyprmx.android.sdk.core.HyprMXState;
import com.hyprmx.android.sdk.placement.Placement;
import com.hyprmx.android.sdk.placement.RewardedPlacementListener;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.config.AdNetworkConfig;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;

/**
 * Provider for HyprMX SDK.
 * Supports rewarded Video ads.
 */
public class HyprmxFullScreenAdProvider implements AdProvider, RewardedPlacementListener, Proguard.KeepMethods {
  private final AdType adType;
  private final String appId;
  private final String placementId;
  private final AdProviderCallback callback;
  private final AppMediationSettings settings;
  private Placement placement;

  public HyprmxFullScreenAdProvider(AdNetworkConfig config, AdProviderCallback callback) {
    this.adType = config.adType;
    this.appId = config.appId;
    // Uses the part after the first colon, so "net:abc" gives "abc" and "a:b:c" gives "b"; an
    // identifier with no colon throws ArrayIndexOutOfBoundsException here.
    this.placementId = config.placementIdentifier.split(":")[1];
    this.settings = config.settings;
    this.callback = callback;
    initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
  }

  public static String getSdkVersion() {
    return HyprmxSdkWrapper.getSdkVersion();
  }

  private static String name() {
    return "HyprmxFullScreenAdProvider";
  }

  /**
   * Initializes only when the given mode equals the configured policy, so only the constructor
   * site or only the load site ever triggers it. With the first-load policy, every load call
   * reaches HyprmxSdkWrapper.initialize.
   */
  private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode) {
    if (mode == settings.getAdNetworksInitializationPolicy()) {
      HyprmxSdkWrapper.initialize(context, appId, settings.getLoadAdTimeoutSecondsByNetwork(AdNetworkType.HYPRMX));
    }
  }

  /**
   * Runs on the thread started by load, so the failure callbacks issued here arrive off the
   * caller's thread. The order of checks matters: an invalid timeout fails with TIMED_OUT before
   * the initialization state is looked at. An initialization that is not yet complete fails at
   * once with INIT_TIMED_OUT instead of waiting.
   */
  private void loadPlacement(HyprmxFullScreenAdProvider hyprmxFullScreenAdProvider) {
    try {
      if (HyprmxSdkWrapper.isLoadTimeoutValid(settings.getLoadAdTimeoutSecondsByNetwork(AdNetworkType.HYPRMX))) {
        if (HyprMX.INSTANCE.getInitializationState() == HyprMXState.INITIALIZATION_COMPLETE) {
          // Replaces any placement from an earlier load, so showAd uses the most recently fetched
          // one.
          placement = HyprMX.INSTANCE.getPlacement(placementId);
          // The listener is attached before loadAd so that onAdAvailable or onAdNotAvailable for
          // this request reaches this provider.
          placement
                  .setPlacementListener(hyprmxFullScreenAdProvider)
                  .loadAd();
        } else {
          Logger.debug("Load called but not initialized. failing load.");
          callback.onLoadFailed("INIT_TIMED_OUT");
        }
      } else {
        callback.onLoadFailed("TIMED_OUT");
      }
    } catch (Throwable error) {
      ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_LOADING_ADD, error);
      callback.onLoadFailed("EXCEPTION_WHILE_INIT:" + error.getMessage());
    }
  }

  @Override
  public void destroy() {
    callback.destroy();
  }

  public AdType getAdType() {
    return adType;
  }

  @Override
  public String getName() {
    return "HyprMX";
  }

  @Override
  public void load(final Context context, String adMarkup) {
    try {
      Logger.trace();

      // onLoadStarted is sent first, so the callback sees a start even when initialization or
      // starting the thread then fails; the real outcome arrives later through the placement
      // listener methods or loadPlacement.
      callback.onLoadStarted();
      initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);

      // The provider is passed into the thread as the placement listener, so SDK callbacks reach
      // this instance.
      // A new thread is started for every load call; nothing here limits concurrent loads.
      new Thread(() -> loadPlacement(this)).start();
    } catch (Throwable throwable) {
      ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, throwable);
      callback.onLoadFailed("EXCEPTION:" + throwable.getMessage());
    }
  }

  @Override
  public void onAdAvailable(Placement placement) {
    callback.onLoaded();
  }

  @Override
  public void onAdClosed(Placement placement, boolean finished) {
    callback.onClosed();
  }

  @Override
  public void onAdDisplayError(Placement placement, HyprMXErrors error) {
    callback.onShowFailed(error.name());
  }

  @Override
  public void onAdExpired(Placement placement) {
    callback.onNoLongerAvailable();
  }

  @Override
  public void onAdNotAvailable(Placement placement) {
    // The failure text includes the placement name, which makes it possible to tell placements
    // apart in load-failure reports.
    callback.onLoadFailed("failed to load ad for placement: " + placement.getName());
  }

  @Override
  public void onAdRewarded(Placement placement, String rewardTitle, int quantity) {
    Logger.trace();

    // Logger.check records the expectation that only a provider configured for rewarded video
    // receives rewards.
    Logger.check(adType == AdType.REWARDED_VIDEO);
    // The quantity is passed on as text, so 10 becomes "10".
    Reward reward = new Reward(rewardTitle, String.valueOf(quantity));
    callback.onRewardedVideoCompleted(reward);
  }

  @Override
  public void onAdStarted(Placement placement) {
    callback.onDisplayed();
  }

  @Override
  public void showAd(Context context) {
    try {
      Logger.trace();
      // onShowStarted is sent before the availability check, so a "not ready" failure follows a
      // show start.
      callback.onShowStarted();
      // Fails with "not ready" when no load has assigned a placement yet or the SDK reports no ad
      // available.
      if (placement != null && placement.isAdAvailable()) {
        placement.showAd();
      } else {
        callback.onShowFailed("not ready");
      }
    } catch (Throwable error) {
      Logger.error("error:", error);
      ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, error);
      callback.onShowFailed("exception");
    }
  }

}
