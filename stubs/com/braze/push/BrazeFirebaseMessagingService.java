// Stand-in for Braze's push handler: keeps each message it is handed.
package com.braze.push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

public class BrazeFirebaseMessagingService {
    public static final List<RemoteMessage> handled = new ArrayList<>();

    /**
     * True even for non-Braze messages here.
     */
    public static boolean handleBrazeRemoteMessage(Context context, RemoteMessage message) {
        handled.add(message);
        return true;
    }
}
