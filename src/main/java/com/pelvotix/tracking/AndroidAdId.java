/*
 * Fetches the advertising ID once per process and sends it to the named Unity object's
 * OnReceivedAndroidAdId method. It picks the Fire provider when PlatformTools.DetectKindleFire
 * reports true and the Google one otherwise.
 */
package com.pelvotix.tracking;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidAdId {
    private static AdIdProvider provider = null;
    private static String adId = "";

    public static void fetchAdId(final String receiver) {
        boolean isKindleFire = PlatformTools.DetectKindleFire();
        Log.i("AndroidAdId", "AndroidAdIdProvider: ".concat(isKindleFire ? "Fire" : "Google"));
        Activity activity = UnityPlayer.currentActivity;

        if (provider == null) {
            // The provider is assigned before fetching, so only the first call fetches. If that
            // fetch throws or yields null, later calls still return without retrying or sending.
            provider = isKindleFire ? new FireAdIdProvider() : new GoogleAdIdProvider();
            try {
                adId = provider.fetchAdId(activity);
                if (receiver != null && adId != null) {
                    UnityPlayer.UnitySendMessage(receiver, "OnReceivedAndroidAdId", adId);
                }
            } catch (Exception e) {
                Log.e("AndroidAdId", e.toString());
            }
        }
    }
}
