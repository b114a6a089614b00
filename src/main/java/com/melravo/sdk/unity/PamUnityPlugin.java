/*
 * Exposes the Pam mediation SDK to a Unity plugin as static methods, turning Java enums into their
 * name strings and int codes into privacy consent values. init builds a single AdsListener that
 * forwards each ad event to whichever PamUnityPluginListener was passed most recently, and adds it
 * to Pam before starting the SDK. Show calls are posted to the UI thread, while readiness checks
 * and settings pass straight through to Pam. A registered client logger receives Pam's log lines
 * as plain ints and strings, with any throwable flattened to text.
 */
package com.melravo.sdk.unity;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.Proguard;
import com.melravo.sdk.common.ThreadUtils;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AdState;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdsListener;
import com.melravo.sdk.mediation.ClientLogger;
import com.melravo.sdk.mediation.ClientLoggerLogLevel;
import com.melravo.sdk.mediation.Pam;

public class PamUnityPlugin implements Proguard.Keep {

    /**
     * Replaced on every init. The forwarding listener reads it when an event fires, so events go
     * to the latest Unity listener and are dropped while it is null.
     */
    private static PamUnityPluginListener unityPluginListener;

    /** The one AdsListener that init adds; Pam adds it only once. */
    private static AdsListener adsListener;

    /**
     * Returns an empty string when there is no throwable. Otherwise it returns the message
     * followed by each stack frame, each frame trailed by a newline and two tabs. A null message
     * becomes the text "null", and only this throwable's own frames are included, not its cause.
     */
    private static String getExceptionDetails(Throwable throwable) {
        if (throwable == null) return "";
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        StringBuilder sb = new StringBuilder(throwable.getMessage() + "\n\r");
        for (StackTraceElement frame : stackTrace) {
            sb.append(frame.toString()).append("\n\t\t");
        }
        return sb.toString();
    }

    public static int getPamSdkVersion() {
        Logger.trace();
        return Pam.getPamSdkVersion();
    }

    /**
     * The int consent code goes through the same PrivacyConsent.fromCode conversion as
     * setPrivacyConsent.
     */
    public static void init(Activity activity, String appKey, final String userId, int privacyConsent, PamUnityPluginListener pamUnityPluginListener) {
        final Pam.PrivacyConsent consent = Pam.PrivacyConsent.fromCode(privacyConsent);
        Logger.traceParams(appKey + "," + userId + "," + consent.name());
        // Made on the first init and added again on each init; Pam keeps it once, so each Unity
        // event is delivered once.
        if (adsListener == null) adsListener = new AdsListener() {

            @Override
            public void onClicked(final String placementName, final AdType adType, final String networkName, final String mediationId) {
                if (unityPluginListener != null) {
                    // Enum values reach Unity only as their name() strings. Every forwarder below
                    // follows this pattern and skips the call while no Unity listener is set.
                    unityPluginListener.onClicked(placementName, adType.name(), networkName, mediationId);
                }
            }

            @Override
            public void onClosed(final String placementName, final AdType adType, final String networkName, final String mediationId, final boolean completedSuccessfully) {
                if (unityPluginListener != null) {
                    // completedSuccessfully is passed through unchanged, so Unity can tell a
                    // finished ad from one closed early.
                    unityPluginListener.onClosed(placementName, adType.name(), networkName, mediationId, completedSuccessfully);
                }
            }

            @Override
            public void onFailedToShow(final String placementName, final AdType adType, final String networkName, final String mediationId, final AdError reason) {
                if (unityPluginListener != null) {
                    unityPluginListener.onFailedToShow(placementName, adType.name(), networkName, mediationId, reason.name());
                }
            }

            @Override
            public void onImpression(final String placementName, final AdType adType, final String networkName, final String mediationId) {
                if (unityPluginListener != null) {
                    unityPluginListener.onImpression(placementName, adType.name(), networkName, mediationId);
                }
            }

            @Override
            public void onOpened(final String placementName, final AdType adType, final String networkName, final String mediationId) {
                if (unityPluginListener != null) {
                    unityPluginListener.onOpened(placementName, adType.name(), networkName, mediationId);
                }
            }

            @Override
            public void onRewardedVideoCompleted(final String placementName, final String networkName, final String mediationId) {
                if (unityPluginListener != null) {
                    unityPluginListener.onRewardedVideoCompleted(placementName, networkName, mediationId);
                }
            }

            @Override
            public void onStateChanged(final String placementName, final AdType adType, final AdState state, String mediationId) {
                if (unityPluginListener != null) {
                    unityPluginListener.onStatusChange(placementName, adType.name(), state.name(), mediationId);
                }
            }
        };
        Pam.addAdsManagerListener(adsListener);

        // Stored before Pam.init, so events raised while the SDK starts reach the new listener
        // rather than an earlier one.
        PamUnityPlugin.unityPluginListener = pamUnityPluginListener;
        Pam.init(activity, appKey, userId, consent);
    }

    /**
     * Asks Pam only about the interstitial type; a rewarded video loaded in the same slot does not
     * count.
     */
    public static boolean isInterstitialReady(final String slotId) {
        Logger.traceParams(slotId);
        return Pam.isLoaded(AdType.INTERSTITIAL, slotId);
    }

    public static boolean isRewardedVideoReady(final String slotId) {
        Logger.traceParams(slotId);
        return Pam.isLoaded(AdType.REWARDED_VIDEO, slotId);
    }

    private static void logIntersitialNotInitialized(String slotId) {
        Logger.warn(String.format("Interstitial with slotId: %s  was not initialized. call initInterstitial(%s) first.", slotId, slotId));
    }

    public static void registerClientLogger(final PamUnityPluginClientLogger clientLogger) {
        // Each Pam log call is forwarded with the level as its int value and the throwable as text
        // from getExceptionDetails, so the Unity side receives only ints and strings.
        Pam.registerClientLogger(new ClientLogger() {
            @Override
            public void log(ClientLoggerLogLevel logLevel, String adProvider, String message, Throwable t) {
                clientLogger.log(logLevel.getValue(), adProvider, message, getExceptionDetails(t));
            }
        });
    }

    public static void setCustomAnalyticsValues(String name, String properties, String categoryName) {
        Pam.setCustomAnalyticsValues(name, properties, categoryName);
    }

    public static void setCustomProperty(final String key, final String value) {
        Pam.setCustomProperty(key, value);
    }

    public static void setDebugLogEnabled(boolean enabled) {
        Pam.setDebugLogEnabled(enabled);
    }

    public static void setPrivacyConsent(int resultCode) {
        // Takes the same int codes that init accepts.
        Pam.setPrivacyConsent(Pam.PrivacyConsent.fromCode(resultCode));
    }

    /**
     * ad network test device id.
     */
    public static void setProviderTestDevice(String providerName, final String deviceString) {
        // Each call passes only this one id, wrapped in a one-element array.
        Pam.setProviderTestDevices(providerName, new String[]{deviceString});
    }

    /**
     * Set custom callback data for server callbacks
     */
    public static void setServerCallbackData(final String customParams) {
        Logger.trace();
        Pam.setServerCallbackData(customParams);
    }

    public static void setUserId(String userId) {
        Pam.setUserId(userId);
    }

    public static void setUserUnderAgeOfConsent(Context context, boolean isUnderAge) {
        Pam.setUserUnderAgeOfConsent(context, isUnderAge);
    }

    public static void showInterstitial(final String slotId) {
        Logger.traceParams(slotId);
        // Runs Pam.showInterstitial on the UI thread. This method returns before the show begins,
        // and the outcome arrives through the forwarded listener events.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Pam.showInterstitial(slotId);
            }
        });
    }

    public static void showRewardedVideo(final String slotId) {
        Logger.traceParams(slotId);
        // Same pattern as showInterstitial, for the rewarded-video type.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Pam.showRewardedVideo(slotId);
            }
        });
    }

    public static void testIntegration(Activity activity) {
        Pam.testIntegration(activity);
    }
}
