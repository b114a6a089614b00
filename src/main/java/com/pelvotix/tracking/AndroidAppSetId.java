/*
 * Requests the app set ID from the Google provider and delivers it asynchronously to a Unity
 * object and method chosen by the caller. When PlatformTools.DetectKindleFire reports true,
 * nothing is requested and the receiver is never called.
 */
package com.pelvotix.tracking;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidAppSetId {
    private final static AppSetIdProvider provider = new GoogleAppSetIdProvider();

    public static void fetchAppSetId(final String receiverObjectName,
                                     final String receiverMethodName) {
        final Activity activity = UnityPlayer.currentActivity;

        boolean useFireProvider = PlatformTools.DetectKindleFire();
        Log.i("AndroidAppSetId",
                "AndroidAppSetIdProvider: " + (useFireProvider ? "Fire" : "Google"));

        if (!useFireProvider) {
            // Results arrive through listeners. Success forwards the AppSetIdData to
            // sendUnityEvent, while failure only logs, so the receiver gets no message on failure.
            provider
                    .fetchAppSetId(activity)
                    .addOnSuccessListener(
                            id ->
                                    sendUnityEvent(receiverObjectName, receiverMethodName, id))
                    .addOnFailureListener(e -> Log.e("AndroidAppSetId", e.toString()));
        }
    }

    private static void sendUnityEvent(
            String gameObject, String method, AppSetIdData data) {
        Log.i("AndroidAppSetId",
                "gameObject:" + gameObject + ", " + data);

        // A null result is logged instead of sent, so Unity receives only asStringMessage output
        // from here.
        if (data != null) {
            UnityPlayer.UnitySendMessage(gameObject, method, data.asStringMessage());
        } else {
            Log.e("AndroidAppSetId",
                    "tried to send null appSetId to unity");
        }
    }
}
