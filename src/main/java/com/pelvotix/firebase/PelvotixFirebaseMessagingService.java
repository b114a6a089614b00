/*
 * Receives Firebase Cloud Messaging pushes and routes each one by its "origin" data entry.
 * Messages whose origin is exactly "helpshift" go to the first Helpshift Unity handler class that
 * can be loaded, and handling ends there. All other messages are offered to Braze when its service
 * class loads, then always passed to the base FirebaseMessagingService handler. isPresent is the
 * reflection check that guards each hand-off.
 */
package com.pelvotix.firebase;

import android.util.Log;

import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.HelpshiftUnity;

import java.util.Map;

public class PelvotixFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "GameFCMService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String from = message.getFrom();
        Map<String, String> data = message.getData();

        Log.d(TAG, "onMessageReceived, from: " + from + ", data: " + data);

        String origin = data.get("origin");
        // A missing origin entry gives null, and any other value, including a different letter
        // case, also takes the non-Helpshift branch.
        if (origin != null && origin.equals("helpshift")) {
            Log.d(TAG, "Helpshift Notification received");

            if (isPresent("com.helpshift.HelpshiftUnity")) {
                HelpshiftUnity.handlePush(this, data);
            } else if (isPresent("com.helpshift.unityproxy.HelpshiftUnity")) {
                com.helpshift.unityproxy.HelpshiftUnity.handlePush(this, data);
            } else {
                Log.d(TAG, String.format("Ignoring Helshift: implementation is unavailable"));
            }
        } else {
            Log.d(TAG, "Notification from non-helpshift service");
            Log.d(TAG, "Attempting to forward notification to braze");
            if (isPresent("com.braze.push.BrazeFirebaseMessagingService")) {
                Log.d(TAG, "Forwarding notification to braze");
                BrazeFirebaseMessagingService.handleBrazeRemoteMessage(this, message);
            } else {
                Log.d(TAG, String.format("Ignoring Braze: `%s` class is unavailable", "com.braze.push.BrazeFirebaseMessagingService"));
            }

            super.onMessageReceived(message);
        }
    }

    public static boolean isPresent(String className) {
        boolean result = true;

        try {
            // Catching Throwable rather than only ClassNotFoundException makes linkage or
            // initializer errors count as absent too. One-argument Class.forName also initializes
            // the class it finds.
            Class.forName(className);
        } catch (Throwable ex) {
            result = false;
        }

        return result;
    }
}
