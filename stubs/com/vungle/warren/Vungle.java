// Stand-in for the Vungle 6.x SDK: starts for an app id, loads placements (filled unless a test
// lists the placement in noFill), plays them once (start, viewed, click, end with completed and
// clicked) or reports an error when the placement is in failShow, and hands out bid tokens.
package com.vungle.warren;

import android.content.Context;

import com.vungle.warren.error.VungleException;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Vungle {
    public static final Set<String> noFill = ConcurrentHashMap.newKeySet();
    public static final Set<String> failShow = ConcurrentHashMap.newKeySet();
    static Consent consent;
    static Consent ccpa;
    private static volatile String appId;
    /** Loaded placements, each with the markup it was loaded with ("" for a waterfall load). */
    private static final Map<String, String> playable = new ConcurrentHashMap<>();

    public enum Consent {
        OPTED_IN,
        OPTED_OUT
    }

    public static boolean isInitialized() {
        return appId != null;
    }

    public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
        if (appId == null || appId.isEmpty()) {
            callback.onError(new VungleException(VungleException.CONFIGURATION_ERROR));
            return;
        }
        Vungle.appId = appId;
        callback.onSuccess();
    }

    public static void updateConsentStatus(Consent status, String version) {
        consent = status;
    }

    public static void updateCCPAStatus(Consent status) {
        ccpa = status;
    }

    public static void loadAd(String placementId, LoadAdCallback callback) {
        loadAd(placementId, "", null, callback);
    }

    /**
     * Calls back at once on the caller's thread, where the SDK loads over the network and calls
     * back later.
     */
    public static void loadAd(String placementId, String markup, AdConfig config, LoadAdCallback callback) {
        if (!isInitialized() || noFill.contains(placementId)) {
            callback.onError(placementId, new VungleException(isInitialized() ? VungleException.NO_SERVE : VungleException.VUNGLE_NOT_INTIALIZED));
            return;
        }
        playable.put(placementId, markup);
        callback.onAdLoad(placementId);
    }

    public static boolean canPlayAd(String placementId) {
        return "".equals(playable.get(placementId));
    }

    public static boolean canPlayAd(String placementId, String markup) {
        return markup.equals(playable.get(placementId));
    }

    public static void playAd(String placementId, AdConfig config, PlayAdCallback callback) {
        playAd(placementId, "", config, callback);
    }

    public static void playAd(String placementId, String markup, AdConfig config, PlayAdCallback callback) {
        if (playable.remove(placementId) == null || failShow.contains(placementId)) {
            callback.onError(placementId, new VungleException(VungleException.AD_UNABLE_TO_PLAY));
            return;
        }
        callback.onAdStart(placementId);
        callback.onAdViewed(placementId);
        callback.onAdClick(placementId);
        callback.onAdEnd(placementId, true, true);
    }

    public static String getAvailableBidTokens(Context context, String placementId, int size) {
        // A random UUID, not an SDK-made bid token.
        return isInitialized() ? UUID.randomUUID().toString() : null;
    }
}
