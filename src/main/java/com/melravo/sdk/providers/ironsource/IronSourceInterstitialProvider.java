/*
 * Exposes one IronSource demand-only interstitial instance as a mediation AdProvider and
 * bidder-token source. SDK work is delegated to the shared IronSourceHelper, and this class
 * receives the helper's routed callbacks as its listener. Auction units start the SDK in the
 * constructor; other units follow the configured initialization policy, either at construction or
 * on load. Callbacks are forwarded to the AdProviderCallback: load failures pass only the internal
 * error text, and the no-longer-available and reward events are ignored.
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

public class IronSourceInterstitialProvider implements AdProvider, BidderTokenProvider, IronSourceHelper.IronSourceExtendedAdListener, Proguard.KeepMethods {
  private final AdType adType = AdType.INTERSTITIAL;
  private final String appKey;
  private final String instanceId;
  private final IronSourceAdInstance adInstance;
  private final AdProviderCallback listener;
  private final AppMediationSettings settings;

  private String bidderToken;

  public IronSourceInterstitialProvider(AdNetworkConfig config, AdProviderCallback listener) {
    this.appKey = config.appId;
    // The instance id is the third colon-separated part of the placement identifier.
    this.instanceId = IronSourceHelper.extractInstanceId(config.placementIdentifier);
    this.adInstance = new IronSourceAdInstance(AdType.INTERSTITIAL, instanceId);
    this.settings = config.settings;
    this.listener = listener;
    // Auction units skip the policy check and initialize at construction; a repeated helper
    // initialize only rechecks the context.
    if (config.unitType == AdUnitType.AUCTION) {
      initializeSDK(config.context);
    } else {
      initializeSDKIfNeeded(config.context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_CONSTRUCTION);
    }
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

  @Override
  public void destroy() {
    listener.destroy();
  }

  public AdType getAdType() {
    return adType;
  }

  @Override
  public String getBidderToken() {
    // Only a non-null token is cached, so after a null result the next call polls the SDK again
    // for up to about two seconds.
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
    Logger.logEvent(appKey + ":" + instanceId);
    try {
      listener.onLoadStarted();
      initializeSDKIfNeeded(context, AdNetworkInitializationMode.INIT_AD_NETWORKS_ON_FIRST_LOAD);
      // Registers this provider as the helper's listener for its instance, so the outcome arrives
      // later through onLoaded or onFailedToLoad; a null adMarkup requests a plain load, and a
      // non-null one a bidding load.
      IronSourceHelper.getInstance().loadAd(context, adInstance, this, adMarkup);
    } catch (Throwable throwable) {
      Logger.error("error: ", throwable);
      listener.onLoadFailed("EXCEPTION:" + throwable.getMessage());
    }
  }

  @Override
  public void onClicked() {
    listener.onClicked();
  }

  @Override
  public void onClosed() {
    listener.onClosed();
  }

  @Override
  public void onFailedToLoad(AdError error) {
    onFailedToLoad(error, "UNKNOWN");
  }

  @Override
  public void onFailedToLoad(AdError error, String internalError) {
    // The AdError is dropped here; only the internal text, such as the helper's "code:message" or
    // "not initialized", reaches the callback.
    listener.onLoadFailed(internalError);
  }

  @Override
  public void onFailedToShow(AdError error) {
    onFailedToShow(error, "UNKNOWN");
  }

  @Override
  public void onFailedToShow(AdError error, String internalError) {
    try {
      Logger.logEvent(appKey + ":" + instanceId + ": " + error.name());
      // Both parts go into one string, for example "AdError: INVALID_REQUEST, InternalError: not
      // initialized" when the helper was never initialized.
      listener.onShowFailed(String.format("AdError: %s, InternalError: %s", error.name(), internalError));
    } catch (Throwable e) {
      // A failure while logging or notifying is reported and does not propagate back into the
      // helper's callback.
      ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, e);
    }
  }

  @Override
  public void onImpression() {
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
    listener.onOpened();
  }

  /**
   * Interstitials carry no reward, so this event is ignored.
   */
  @Override
  public void onRewardedVideoCompleted(Reward reward) {

  }

  @Override
  public void showAd(Context context) {
    try {
      Logger.logEvent(appKey + ":" + instanceId);
      listener.onShowStarted();
      // Availability is checked with the SDK first, so a show for an instance that is not loaded
      // fails with "not ready" without reaching the SDK show call.
      if (IronSourceHelper.getInstance().isReady(adInstance)) {
        IronSourceHelper.getInstance().showAd(adInstance);
      } else {
        Logger.verbose("Not available");
        listener.onShowFailed("not ready");
      }
    } catch (Throwable error) {
      // Any exception, including IllegalStateException from isReady, becomes a show failure that
      // carries its message.
      ErrorReporter.getInstance().report(HandledExceptionKeys.FAILED_SHOWING_ADD, error);
      listener.onShowFailed(error.getMessage());
    }
  }


}
