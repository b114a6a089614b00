/*
 * Pam is the static entry point the game calls; its state is shared across threads and lives in
 * static fields, locks or volatile fields. init stores the app key, user id and consent, passes
 * the key to InstructionsProvider, and builds the AdUnitsManager only on the first call. The
 * manager reports through one internal listener, fanOut, which forwards each call to every added
 * AdsListener. The show methods and isLoaded go to that manager, so before init the show methods
 * report a failure and isLoaded returns false. Other classes read back the user id, callback data,
 * custom values, test devices and consent flags.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.content.Context;

import com.melravo.sdk.common.Logger;
import com.melravo.sdk.common.SdkFlags;
import com.melravo.sdk.providers.adcolony.AdColonyFullScreenAdProvider;
import com.melravo.sdk.providers.admob.AdmobInterstitialProvider;
import com.melravo.sdk.providers.facebook.FacebookRewardedVideoProvider;
import com.melravo.sdk.providers.fyber.FyberFullScreenAdProvider;
import com.melravo.sdk.providers.hyprmx.HyprmxFullScreenAdProvider;
import com.melravo.sdk.providers.ironsource.IronSourceRewardedVideoProvider;
import com.melravo.sdk.providers.ogury.OguryFullScreenAdProvider;
import com.melravo.sdk.providers.unity.UnityFullScreenAdProvider;
import com.melravo.sdk.providers.vungle.VungleFullScreenAdProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mediation's facade: init starts the ad units manager with the app key's instructions, and
 * every event of every placement reaches each added AdsListener.
 */
public class Pam {
    /**
     * Returned by getPamSdkVersion and logged first by testIntegration.
     */
    private static final int SDK_VERSION = 1;

    /** Logs each ad unit state change when set; no setter, so it stays null. */
    static AdsStateDebugger adsStateDebugger;

    /**
     * A copy-on-write list, so fanOut walks a snapshot and listeners can be added while events are
     * being forwarded.
     */
    private static final List<AdsListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by its own monitor in the setter and getter.
     */
    private static final Map<String, String[]> testDevices = new HashMap<>();
    /**
     * Values are either Strings from setCustomProperty or Maps from setCustomAnalyticsValues, and
     * a later call with the same key replaces the earlier value. Guarded by its own monitor.
     */
    private static final Map<String, Object> customValues = new HashMap<>();
    /**
     * Null until the first init and again after resetForTest. Every method that reads or writes it
     * holds the class lock.
     */
    private static AdUnitsManager adUnitsManager;
    /**
     * Volatile because RewardServerCallback reads these from a worker thread.
     */
    private static volatile String appKey;
    private static volatile String userId;
    private static volatile String serverCallbackData;
    /**
     * Starts as UNKNOWN, and setPrivacyConsent never stores null.
     */
    private static volatile PrivacyConsent privacyConsent = PrivacyConsent.UNKNOWN;
    private static volatile boolean userUnderAgeOfConsent;

    public enum PrivacyConsent {
        UNKNOWN(0),
        RESTRICTED(1),
        NON_RESTRICTED(2);

        private final int code;

        PrivacyConsent(int code) {
            this.code = code;
        }

        /**
         * The consent of a code from the game; an unknown code is UNKNOWN.
         */
        public static PrivacyConsent fromCode(int code) {
            // A linear search over the three constants. For example, fromCode(2) returns
            // NON_RESTRICTED and fromCode(7) returns UNKNOWN.
            for (PrivacyConsent consent : values()) {
                if (consent.code == code) {
                    return consent;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * The only listener handed to AdUnitsManager. Each method forwards its arguments unchanged to
     * every added listener, in the order they were added.
     */
    private static final AdsListener fanOut = new AdsListener() {
        @Override
        public void onClicked(String placementName, AdType adType, String networkName, String requestId) {
            for (AdsListener l : listeners) l.onClicked(placementName, adType, networkName, requestId);
        }

        @Override
        public void onClosed(String placementName, AdType adType, String networkName, String requestId, boolean rewarded) {
            for (AdsListener l : listeners) l.onClosed(placementName, adType, networkName, requestId, rewarded);
        }

        @Override
        public void onFailedToShow(String placementName, AdType adType, String networkName, String requestId, AdError error) {
            for (AdsListener l : listeners) l.onFailedToShow(placementName, adType, networkName, requestId, error);
        }

        @Override
        public void onImpression(String placementName, AdType adType, String adapterName, String requestId) {
            for (AdsListener l : listeners) l.onImpression(placementName, adType, adapterName, requestId);
        }

        @Override
        public void onOpened(String placementName, AdType adType, String networkName, String requestId) {
            for (AdsListener l : listeners) l.onOpened(placementName, adType, networkName, requestId);
        }

        @Override
        public void onRewardedVideoCompleted(String placementName, String networkName, String requestId) {
            for (AdsListener l : listeners) l.onRewardedVideoCompleted(placementName, networkName, requestId);
        }

        @Override
        public void onStateChanged(String placementName, AdType adType, AdState state, String requestId) {
            for (AdsListener l : listeners) l.onStateChanged(placementName, adType, state, requestId);
        }
    };

    public static int getPamSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * Starts the mediation once; later calls only update the app key, user id and consent.
     */
    public static synchronized void init(Activity activity, String appKey, String userId, PrivacyConsent consent) {
        // These run on every call, before the null check, which lets a later init change the key,
        // the user and the consent.
        Pam.appKey = appKey;
        Pam.userId = userId;
        // Goes through the setter, so a null consent is stored as UNKNOWN.
        setPrivacyConsent(consent);
        // The key reaches InstructionsProvider on every call, and on the first call it arrives
        // before the manager is built and started.
        InstructionsProvider.getInstance().setAppKey(appKey);
        if (adUnitsManager == null) {
            adUnitsManager = new AdUnitsManager();
            adUnitsManager.init(activity, fanOut);
        }
    }

    /** A listener already added is not added again. */
    public static void addAdsManagerListener(AdsListener listener) {
        // Duplicates are detected with the listener's equals.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized boolean isLoaded(AdType adType, String placementName) {
        // Returns false before init and after resetForTest, without calling the manager.
        return adUnitsManager != null && adUnitsManager.canShow(placementName, adType);
    }

    public static void showInterstitial(String placementName) {
        show(placementName, AdType.INTERSTITIAL);
    }

    public static void showRewardedVideo(String placementName) {
        show(placementName, AdType.REWARDED_VIDEO);
    }

    private static synchronized void show(String placementName, AdType adType) {
        // Before init nothing is thrown. Every listener instead receives onFailedToShow with
        // network "UNKNOWN", an empty request id and NOT_CONFIGURED.
        if (adUnitsManager == null) {
            Logger.error("show called before init: " + placementName);
            fanOut.onFailedToShow(placementName, adType, "UNKNOWN", "", AdError.NOT_CONFIGURED);
            return;
        }
        adUnitsManager.requestShow(placementName, adType);
    }

    public static void registerClientLogger(ClientLogger clientLogger) {
        Logger.setClientLogger(clientLogger);
    }

    public static void setDebugLogEnabled(boolean enabled) {
        Logger.setDebugEnabled(enabled);
    }

    public static void setPrivacyConsent(PrivacyConsent consent) {
        // A null consent is stored as UNKNOWN, so getPrivacyConsent never returns null.
        privacyConsent = consent == null ? PrivacyConsent.UNKNOWN : consent;
    }

    public static PrivacyConsent getPrivacyConsent() {
        return privacyConsent;
    }

    public static void setUserId(String userId) {
        Pam.userId = userId;
    }

    public static String getExternalUserId() {
        return userId;
    }

    static String getAppKey() {
        return appKey;
    }

    /** Sent with each reward server callback. */
    public static void setServerCallbackData(String data) {
        // Read when RewardServerCallback builds its body, so the value at send time is the one
        // that goes out.
        serverCallbackData = data;
    }

    static String getServerCallbackData() {
        return serverCallbackData;
    }

    /** Sent with each event, under the property's key. */
    public static void setCustomProperty(String key, String value) {
        synchronized (customValues) {
            customValues.put(key, value);
        }
    }

    /** Sent with each event, under the name: {properties, category}. */
    public static void setCustomAnalyticsValues(String name, String properties, String categoryName) {
        // For example, ("level", "p", "c") stores level -> {properties=p, category=c}.
        Map<String, String> value = new HashMap<>();
        value.put("properties", properties);
        value.put("category", categoryName);
        synchronized (customValues) {
            customValues.put(name, value);
        }
    }

    static Map<String, Object> getCustomValues() {
        synchronized (customValues) {
            // Returns a copy taken under the lock, so callers can iterate it without the lock and
            // later sets do not change it.
            return new HashMap<>(customValues);
        }
    }

    public static void setProviderTestDevices(String providerName, String[] devices) {
        synchronized (testDevices) {
            testDevices.put(providerName, devices);
        }
    }

    public static String[] getProviderTestDevices(String providerName) {
        synchronized (testDevices) {
            String[] devices = testDevices.get(providerName);
            // Returns an empty array when nothing is set for the name, and otherwise the stored
            // array itself. AdmobHelper asks for the "Admob" entry.
            return devices == null ? new String[0] : devices;
        }
    }

    /** COPPA: the user is under the age of consent; kept in the app's preferences. */
    public static void setUserUnderAgeOfConsent(Context context, boolean isUnderAge) {
        // The in-memory flag is the only one isUserUnderAgeOfConsent reads. The preference
        // "underAgeOfConsent" in the "pam" file is written with apply, which is asynchronous.
        userUnderAgeOfConsent = isUnderAge;
        context.getSharedPreferences("pam", Context.MODE_PRIVATE).edit().putBoolean("underAgeOfConsent", isUnderAge).apply();
    }

    public static boolean isUserUnderAgeOfConsent() {
        // Returns false until setUserUnderAgeOfConsent has been called in this process.
        return userUnderAgeOfConsent;
    }

    /**
     * Logs the SDK version and each built-in network's SDK version.
     */
    public static void testIntegration(Activity activity) {
        // Only logs. It calls each provider's static getSdkVersion and needs no init.
        Logger.info("Pam SDK " + SDK_VERSION + " in " + activity.getPackageName());
        Logger.info("Admob SDK " + AdmobInterstitialProvider.getSdkVersion());
        Logger.info("Unity SDK " + UnityFullScreenAdProvider.getSdkVersion());
        Logger.info("AdColony SDK " + AdColonyFullScreenAdProvider.getSdkVersion());
        Logger.info("Facebook SDK " + FacebookRewardedVideoProvider.getSdkVersion());
        Logger.info("Fyber SDK " + FyberFullScreenAdProvider.getSdkVersion());
        Logger.info("HyprMX SDK " + HyprmxFullScreenAdProvider.getSdkVersion());
        Logger.info("ironSource SDK " + IronSourceRewardedVideoProvider.getSdkVersion());
        Logger.info("Ogury SDK " + OguryFullScreenAdProvider.getSdkVersion());
        Logger.info("Vungle SDK " + VungleFullScreenAdProvider.getSdkVersion());
    }

    /**
     * Stops the mediation and forgets its listeners, so that the next init starts afresh; only in
     * debug mode.
     */
    public static synchronized void resetForTest() {
        // Does nothing unless SdkFlags.debugMode is set.
        if (!SdkFlags.debugMode) {
            return;
        }
        if (adUnitsManager != null) {
            adUnitsManager.resetForTest();
        }
        // The ids, consent, custom values and test devices are kept. Only the manager and the
        // listeners are dropped.
        adUnitsManager = null;
        listeners.clear();
    }
}
