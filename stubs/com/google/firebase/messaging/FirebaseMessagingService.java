// Stand-in for Firebase's messaging service: keeps each message that reaches its default handler.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessagingService extends Service {
    /** Messages that reached this default handler, for runs to read. */
    public static final List<RemoteMessage> handled = new ArrayList<>();

    public void onMessageReceived(RemoteMessage message) {
        // Firebase's own default handler does nothing; this stub keeps the message.
        handled.add(message);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
