/*
 * Looks up the device advertising ID and sends it as a string to a Unity object's
 * OnReceivedGoogleAdId method, using Unity's current activity as the context.
 */
package com.pelvotix.tracking;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class GoogleAdId {

    public static void fetchAdId(String gameObjectName) {
        Context context = UnityPlayer.currentActivity;

        String adId = getAdId(context);

        UnityPlayer.UnitySendMessage(gameObjectName, "OnReceivedGoogleAdId", adId);
    }

    private static String getAdId(Context context) {
        // Any exception from the lookup leaves this initial value, so Unity still gets a reply;
        // the error text is logged only when it is non-null.
        String adId = "";
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adId = adInfo.getId();
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            if (errorMessage != null) {
                Log.e("GoogleAdId", errorMessage);
            }
        }
        return adId;
    }

}
