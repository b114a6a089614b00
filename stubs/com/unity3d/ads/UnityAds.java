// Stand-in for Unity Ads (4.x): init, load (fills unless noFill holds the placement), show once per load, token.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UnityAds {
    /** Stand-in control: placements that get no fill (a test's own call). */
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    /** Stand-in control: a shown ad is also clicked. */
    public static volatile boolean clickOnShow;
    private static final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private static volatile boolean initialized;

    public enum UnityAdsShowCompletionState {COMPLETED, SKIPPED}

    public enum UnityAdsShowError {NOT_INITIALIZED, NOT_READY, INTERNAL_ERROR}

    public enum UnityAdsLoadError {INITIALIZE_FAILED, INTERNAL_ERROR, INVALID_ARGUMENT, NO_FILL, TIMEOUT}

    public enum UnityAdsInitializationError {INTERNAL_ERROR, INVALID_ARGUMENT, AD_BLOCKER_DETECTED}

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Completes at once on the calling thread and ignores testMode, where the SDK finishes
     * starting later.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        if (gameId == null || gameId.isEmpty()) {
            listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "no game id");
            return;
        }
        initialized = true;
        listener.onInitializationComplete();
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        load(placementId, null, listener);
    }

    /**
     * The options are ignored, so nothing they carry takes part in the load.
     */
    public static void load(String placementId, UnityAdsLoadOptions options, IUnityAdsLoadListener listener) {
        if (!initialized) {
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "not initialized");
        } else if (noFill.contains(placementId)) {
            listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill");
        } else {
            loaded.add(placementId);
            listener.onUnityAdsAdLoaded(placementId);
        }
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        show(activity, placementId, null, listener);
    }

    /**
     * The activity and options are ignored, and a played ad always ends COMPLETED, never SKIPPED.
     */
    public static void show(Activity activity, String placementId, UnityAdsShowOptions options, IUnityAdsShowListener listener) {
        if (!initialized) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "not initialized");
        } else if (!loaded.remove(placementId)) {
            listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "not loaded");
        } else {
            listener.onUnityAdsShowStart(placementId);
            if (clickOnShow) {
                listener.onUnityAdsShowClick(placementId);
            }
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        }
    }

    public static String getToken() {
        return initialized ? UUID.randomUUID().toString() : null;
    }

    public static String getVersion() {
        return "4.9.0";
    }
}
