// Stand-in for Firebase's message forwarding service: keeps each intent it is handed.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MessageForwardingService extends Service {
    /** Every intent enqueued or started, for runs to read. */
    public static final List<Intent> received = new ArrayList<>();

    public static void enqueueWork(Context context, Intent intent) {
        Log.i("FirebaseMessaging", "enqueueWork " + intent);
        received.add(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        enqueueWork(this, intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
