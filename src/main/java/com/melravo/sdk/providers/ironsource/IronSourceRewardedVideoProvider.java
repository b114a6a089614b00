/*
 * Exposes one IronSource demand-only rewarded-video instance as a mediation AdProvider and
 * bidder-token source. Loads and shows go to the shared IronSourceHelper, and this class receives
 * the helper's routed callbacks as its listener. Initialization timing matches the interstitial
 * provider: auction units start the SDK in the constructor, and others follow the configured
 * policy. Unlike the interstitial provider, load and show failures pass the mediation AdError
 * together with the text, and most events are also logged with the app key and instance id.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.config.AdNetworkConfig;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdNetworkInitializationMode;
import com.melravo.sdk.mediation.AdProvider;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.BidderTokenProvider;
import com.melravo.sdk.mediation.Reward;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;
import com.melravo.sdk.providers.common.AnalyticsLogger;

public class IronSourceRewardedVideoProvider implements AdProvider, BidderTokenProvider, IronSourceHelper.IronSourceExtendedAdListener, Proguard.KeepMethods {
  private final AdType adType = AdType.REWARDED_VIDEO;
  private final IronSourceAdInstance adInstance;
  private final String appKey;
  private final String instanceId;
  private final AdProviderCallback listener;
  private final AppMediationSettings settings;
  private String bidderToken;

  public IronSourceRewardedVideoProvider(AdNetworkConfig adConfig, AnalyticsLogger analyticsLogger, AdProviderCallback listener) {
    this.appKey = adConfig.appId;
    // The instance id is the third colon-separated part of the placement identifier, as parsed by
    // the helper.
    this.instanceId = IronSourceHelper.extractInstanceId(adConfig.placementIdentifier);
    this.adInstance = new IronSourceAdInstance(AdType.REWARDED_VIDEO, instanceId);
    this.settings = adConfig.settings;
    this.listener = listener;
    // Auction units initialize at construction whatever the policy; others do so here only when
    // the policy names construction.
    if (adConfig.unitType == AdUnitType.AUCTION) {
      initializeSDK(adConfig.context);
    } else {
      initializeSDKIfNeeded(adConfig.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }
  }

  public static String getSdkVersion() {
    return IronSourceHelper.getSdkVersion();
  }

  private void initializeSDK(Context context) {
    // Any context other than an Activity fails at the cast below with ClassCastException.
    Logger.check(context instanceof Activity, "Context must be activity!");
    Logger.info("Initializing IronSource SDK");
    IronSourceHelper.getInstance().initialize((Activity) context, appKey);
  }

  private void initializeSDKIfNeeded(Context context, AdNetworkInitializationMode mode) {
    if (mode == settings.getAdNetworksInitializationPolicy()) {
      initializeSDK(context);
    }
  }

  private String name() {
    return "IronSourceRewardedVideoProvider";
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
    // Only a non-null token is cached, so after a null result each call polls the SDK again for up
    // to about two seconds.
    if (bidderToken != null) {
      return bidderToken;
    }
    bidderToken = IronSourceHelper.getBiddingToken();
    return bidderToken;
  }

  @Override
  public String getName() {
    return "IronSource";
  }

  @Override
  public void load(Context context, String adMarkup) {
    try {
      Logger.logEvent(appKey + ":" + instanceId);
      listener.onLoadStarted();
      initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
      // Registers this provider with the helper for its instance id, so the outcome arrives later
      // through onLoaded or onFailedToLoad.
      IronSourceHelper.getInstance().loadAd(context, adInstance, this, adMarkup);
    } catch (Throwable throwable) {
      Logger.error("error: ", throwable);
      // A synchronous failure reports the INTERNAL_ERROR name instead of the exception text.
      listener.onLoadFailed(AdError.INTERNAL_ERROR.name());
    }
  }

  @Override
  public void onClicked() {
    Logger.logEvent(appKey + ":" + instanceId);
    listener.onClicked();
  }

  @Override
  public void onClosed() {
    Logger.logEvent(appKey + ":" + instanceId);
    listener.onClosed();
  }

  @Override
  public void onFailedToLoad(AdError error) {
    onFailedToLoad(error, "UNKNOWN");
  }

  @Override
  public void onFailedToLoad(AdError error, String internalError) {
    // Passes the mediation error along with the text, for example INVALID_REQUEST with "not
    // initialized" when the helper was never initialized.
    listener.onLoadFailed(internalError, error);
  }

  @Override
  public void onFailedToShow(AdError error) {
    onFailedToShow(error, "UNKNOWN");
  }

  @Override
  public void onFailedToShow(AdError error, String internalError) {
    try {
      Logger.logEvent(appKey + ":" + instanceId + ": " + error.name());
      // Keeps the AdError separate from the "code:message" text instead of merging them into one
      // string.
      listener.onShowFailed(internalError, error);
    } catch (Throwable e) {
      ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
    }
  }

  @Override
  public void onImpression() {
    Logger.logEvent(appKey + ":" + instanceId);
    listener.onImpression();
  }

  @Override
  public void onLoaded(String host) {
    listener.onLoaded();
  }

  /**
   * Expiry events are ignored for this provider.
   */
  @Override
  public void onNoLongerAvailable() {
  }

  @Override
  public void onOpened() {
    Logger.logEvent(appKey + ":" + instanceId);
    listener.onOpened();
  }

  @Override
  public void onRewardedVideoCompleted(Reward reward) {
    // The Reward argument is not forwarded, so the callback learns only that the video completed.
    Logger.trace();
    listener.onRewardedVideoCompleted();
  }

  @Override
  public void showAd(Context context) {
    try {
      Logger.logEvent(appKey + ":" + instanceId);
      listener.onShowStarted();
      // Availability is checked with the SDK first, so an instance that is not loaded fails with
      // INVALID_REQUEST without the SDK show method being called.
      if (IronSourceHelper.getInstance().isReady(adInstance)) {
        IronSourceHelper.getInstance().showAd(adInstance);
      } else {
        listener.onShowFailed("not ready", AdError.INVALID_REQUEST);
      }
    } catch (Throwable error) {
      // An exception is reported and becomes a show failure with only the text "exception" and no
      // AdError.
      ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, error);
      listener.onShowFailed("exception");
    }
  }

}
