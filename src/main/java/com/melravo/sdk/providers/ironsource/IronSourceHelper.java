/*
 * Shared bridge between the IronSource demand-only SDK and the per-ad providers. It registers
 * itself once as the SDK's rewarded-video and interstitial listener, then routes each SDK callback
 * to the provider registered for that ad type and instance id. Providers must call initialize
 * before loadAd or showAd; until then both report INVALID_REQUEST through the given or stored
 * listener. loadAd records the listener in a map keyed by ad instance, and each callback rebuilds
 * that key to look it up, dropping events that have no registered listener. The helper also
 * supplies the bidding token, the SDK version and the instance-id parsing that providers use.
 */
package com.melravo.sdk.providers.ironsource;

import android.app.Activity;
import android.content.Context;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.ThreadUtils;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdListener;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.mediation.Reward;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class IronSourceHelper implements ISDemandOnlyRewardedVideoListener, ISDemandOnlyInterstitialListener {
  /**
   * Eagerly created singleton, so every provider shares this one listener map and initialization
   * flag.
   */
  private static IronSourceHelper instance = new IronSourceHelper();
  /**
   * Set by the first initialize call and never cleared, so later initialize calls only compare
   * contexts.
   */
  private final AtomicBoolean initialized = new AtomicBoolean(false);
  /**
   * Holds one listener per ad-instance key; a later load for the same type and instance id
   * replaces the earlier listener, so only the latest one gets callbacks.
   */
  private Map<String, IronSourceHelper.IronSourceExtendedAdListener> listeners = new HashMap<>();
  /**
   * Context from the first initialize call, kept only to check that later calls pass the same one.
   */
  private Context context;

  private IronSourceHelper() {
  }

  // Maps IronSource error codes to mediation errors.
  private static AdError toAdError(IronSourceError ironsourceError) {
    // A null error maps to INTERNAL_ERROR, and any code not listed below falls through to UNKNOWN.
    if (ironsourceError == null) {
      return AdError.INTERNAL_ERROR;
    }
    // Several codes share a result: for example, 501, 505, 506 and 508 all become INVALID_REQUEST,
    // and 1022, 1023 and 1039 all become SHOW_FAILED.
    switch (ironsourceError.getErrorCode()) {
      case 508:
        return AdError.INVALID_REQUEST;
      case 510:
        return AdError.INTERNAL_ERROR;
      case 520:
        return AdError.NETWORK_ERROR;
      case 502:
        return AdError.INTERNAL_ERROR;
      case 501:
      case 505:
      case 506:
        return AdError.INVALID_REQUEST;
      case 509:
        return AdError.NO_FILL;
      case 1023:
      case 1039:
      case 1022:
        return AdError.SHOW_FAILED;

    }
    return AdError.UNKNOWN;
  }

  /**
   * Polls the SDK for bidding data and sleeps 100 ms after each null result, blocking the calling
   * thread until a token appears or 2000 ms have passed. For example, a token first returned on
   * the third call comes back after about 200 ms. If none appears, roughly 20 attempts are made
   * and null is returned after an error report.
   */
  static String getBiddingToken() {
    long startTime = System.currentTimeMillis();
    String token;
    do {
      token = IronSource.getISDemandOnlyBiddingData();
      if (token == null) {
        ThreadUtils.sleep(100);
      }
      // Elapsed time is measured after the sleep, so the timeout is checked once per attempt,
      // including the first.
      long elapsedTimeInMS = System.currentTimeMillis() - startTime;
      if (token != null || elapsedTimeInMS >= 2000) {
        Logger.info("Bidding token " + ((token != null) ? "AVAILABLE" : "UNAVAILABLE") + " after " + elapsedTimeInMS + "ms");
        if (token == null) {
          ErrorReporter.getInstance().report(HandledExceptionKeys.REPORTED_EXCEPTION, "IronSource sdk provided null bidding token");
        }
        return token;
      }

    } while (true);
  }

  /**
   * Takes the third colon-separated part, so "net:app:inst" gives "inst"; an identifier with fewer
   * than three parts throws ArrayIndexOutOfBoundsException.
   */
  public static String extractInstanceId(String placementIdentifier) {
    return placementIdentifier.split(":")[2];
  }

  public static IronSourceHelper getInstance() {
    return instance;
  }

  public static String getSdkVersion() {
    return IronSourceUtils.getSDKVersion();
  }

  void loadAd(Context context, IronSourceAdInstance adInstance, IronSourceHelper.IronSourceExtendedAdListener listener, String adMarkup) {
    // An Activity is needed because the SDK load calls take one; any other context fails at the
    // cast below with ClassCastException.
    Logger.check(context instanceof Activity, "Context must be activity!");
    if (!initialized.get()) {
      Logger.warn("Not initialized");
      Logger.debug("load called without calling init first! aborting.");
      listener.onFailedToLoad(AdError.INVALID_REQUEST, "not initialized");
      return;
    }

    Activity activity = (Activity) context;
    Pam.PrivacyConsent privacyConsent = Pam.getPrivacyConsent();
    // Consent is granted only for NON_RESTRICTED, and do_not_sell is "true" only for RESTRICTED;
    // any other value sends consent false and do_not_sell "false". Both are set again before each
    // load.
    IronSource.setConsent(privacyConsent == Pam.PrivacyConsent.NON_RESTRICTED);
    IronSource.setMetaData("do_not_sell", String.valueOf(privacyConsent == Pam.PrivacyConsent.RESTRICTED));
    // Stored before the load starts so that an early SDK callback can already find it; callbacks
    // find it only if this key equals what IronSourceAdInstance.buildKey gives for the same type
    // and instance id.
    listeners.put(adInstance.getKey(), listener);
    // Ad types other than interstitial and rewarded video match no case, so nothing is loaded and
    // no callback follows.
    switch (adInstance.getAdType()) {

      case INTERSTITIAL:
        // A null adMarkup means a plain load. A non-null adMarkup is passed as ad markup for a
        // bidding load.
        if (adMarkup == null) {
          IronSource.loadISDemandOnlyInterstitial(activity, adInstance.getInstanceId());
        } else {
          IronSource.loadISDemandOnlyInterstitialWithAdm(activity, adInstance.getInstanceId(), adMarkup);
        }
        break;
      case REWARDED_VIDEO:
        if (adMarkup == null) {
          IronSource.loadISDemandOnlyRewardedVideo(activity, adInstance.getInstanceId());
        } else {
          IronSource.loadISDemandOnlyRewardedVideoWithAdm(activity, adInstance.getInstanceId(), adMarkup);
        }
        break;
    }
  }

  public void initialize(Context context, String appKey) {
    // The flag is set before the SDK call, so it marks that initialization was requested, not that
    // the SDK finished; a second call with another context only triggers Logger.check and changes
    // nothing.
    if (initialized.getAndSet(true)) {
      Logger.check(context == this.context, "different context: " + context + " != " + this.context);
    } else {
      this.context = context;
      // Listeners are set before initISDemandOnly so that callbacks from initialization onward
      // reach this helper.
      IronSource.setISDemandOnlyRewardedVideoListener(this);
      IronSource.setISDemandOnlyInterstitialListener(this);
      IronSource.setMediationType("pam100SDK" + Pam.getPamSdkVersion());
      IronSource.initISDemandOnly(context, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
    }
  }

  /**
   * Asks the SDK directly whether the instance id is ready, so the answer reflects SDK state
   * rather than callbacks seen here; any other ad type throws IllegalStateException, which the
   * providers' showAd catch blocks turn into show failures.
   */
  synchronized boolean isReady(IronSourceAdInstance adInstance) {
    switch (adInstance.getAdType()) {

      case INTERSTITIAL:
        return IronSource.isISDemandOnlyInterstitialReady(adInstance.getInstanceId());
      case REWARDED_VIDEO:
        return IronSource.isISDemandOnlyRewardedVideoAvailable(adInstance.getInstanceId());
      default:
        throw new IllegalStateException("no such type: " + adInstance.getAdType());
    }
  }

  synchronized void showAd(IronSourceAdInstance adInstance) {
    if (!initialized.get()) {
      Logger.warn("Not initialized");
      Logger.debug("load called without calling init first! aborting.");
      // Without initialization, the failure goes to the listener stored by an earlier loadAd; if
      // there is none, the request is dropped without any callback.
      IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(adInstance.getKey());
      if (listener != null) {
        listener.onFailedToShow(AdError.INVALID_REQUEST, "not initialized");
      }
      return;
    }

    switch (adInstance.getAdType()) {
      case INTERSTITIAL:
        IronSource.showISDemandOnlyInterstitial(adInstance.getInstanceId());
        break;
      case REWARDED_VIDEO:
        IronSource.showISDemandOnlyRewardedVideo(adInstance.getInstanceId());
        break;
    }
  }

  /**
   * The ad type in each lookup key comes from which SDK listener method fired, so an interstitial
   * and a rewarded video with the same instance id reach different listeners.
   */
  @Override
  public void onInterstitialAdClicked(String instanceId) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.INTERSTITIAL, instanceId));
    if (listener != null) {
      listener.onClicked();
    }
  }

  @Override
  public void onInterstitialAdClosed(String instanceId) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.INTERSTITIAL, instanceId));
    if (listener != null) {
      listener.onClosed();
    }
  }

  @Override
  public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironsourceError) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.INTERSTITIAL, instanceId));
    if (listener != null) {
      // The internal text joins the numeric code and the message with a colon, so code c with
      // message m gives "c:m".
      listener.onFailedToLoad(toAdError(ironsourceError), ironsourceError.getErrorCode() + ":" + ironsourceError.getErrorMessage());
    }
  }

  @Override
  public void onInterstitialAdOpened(String instanceId) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.INTERSTITIAL, instanceId));
    if (listener != null) {
      // The opened event is the only source of impressions here, so each opening reports onOpened
      // and then onImpression.
      listener.onOpened();
      listener.onImpression();
    }
  }

  @Override
  public void onInterstitialAdReady(String instanceId) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.INTERSTITIAL, instanceId));
    if (listener != null) {
      // The host passed to listeners is the literal "IronSource".
      listener.onLoaded("IronSource");
    }
  }

  @Override
  public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironsourceError) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.INTERSTITIAL, instanceId));
    if (listener != null) {
      listener.onFailedToShow(toAdError(ironsourceError), ironsourceError.getErrorCode() + ":" + ironsourceError.getErrorMessage());
    }
  }

  @Override
  public void onRewardedVideoAdClicked(String instanceId) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.REWARDED_VIDEO, instanceId));
    if (listener != null) {
      listener.onClicked();
    }
  }

  @Override
  public void onRewardedVideoAdClosed(String instanceId) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.REWARDED_VIDEO, instanceId));
    if (listener != null) {
      listener.onClosed();
    }
  }

  @Override
  public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironsourceError) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.REWARDED_VIDEO, instanceId));
    if (listener != null) {
      listener.onFailedToLoad(toAdError(ironsourceError), ironsourceError.getErrorCode() + ":" + ironsourceError.getErrorMessage());
    }
  }

  @Override
  public void onRewardedVideoAdLoadSuccess(String instanceId) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.REWARDED_VIDEO, instanceId));
    if (listener != null) {
      listener.onLoaded("IronSource");
    }
  }

  @Override
  public void onRewardedVideoAdOpened(String instanceId) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.REWARDED_VIDEO, instanceId));
    if (listener != null) {
      listener.onOpened();
      listener.onImpression();
    }
  }

  @Override
  public void onRewardedVideoAdRewarded(String instanceId) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.REWARDED_VIDEO, instanceId));
    if (listener != null) {
      // The SDK callback carries no reward details, so the shared empty reward is passed on.
      listener.onRewardedVideoCompleted(Reward.EMPTY_REWARD);
    }
  }

  @Override
  public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironsourceError) {
    IronSourceHelper.IronSourceExtendedAdListener listener = listeners.get(IronSourceAdInstance.buildKey(AdType.REWARDED_VIDEO, instanceId));
    if (listener != null) {
      listener.onFailedToShow(toAdError(ironsourceError), ironsourceError.getErrorCode() + ":" + ironsourceError.getErrorMessage());
    }
  }

  /**
   * Adds failure callbacks that carry the SDK's code-and-message text alongside the mediation
   * error.
   */
  public interface IronSourceExtendedAdListener extends AdListener {

    void onFailedToLoad(AdError error, String internalError);

    void onFailedToShow(AdError error, String internalError);
  }

}
