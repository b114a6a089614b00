/*
 * Receives broadcast intents, reads the "origin" extra, and hands the intent unchanged to a new
 * Prime31 GCMBroadcastReceiver only when that extra equals "pushy". Every other message is logged
 * and dropped. Extras are read through a static wrapper that logs the call and uses a
 * DexBridge-generated Bundle when the intent is null.
 */
package com.pelvotix.pushy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prime31.GCMBroadcastReceiver;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class PelvotixPushyBroadcastReceiver extends BroadcastReceiver  {

    @Override
    public void onReceive(Context context, Intent intent) {

        log("Received message.");

        Bundle extras = safedk_Intent_getExtras(intent);
        if(extras == null) {
            log("Intent has no extras. Ignoring message.");
            return;
        }

        String origin = extras.getString("origin");

        log("Message origin: " + origin);

        // A missing origin, or any value other than exactly "pushy" (case-sensitive), skips
        // forwarding but still reaches the final log.
        if(origin != null) {
            try {
                if(origin.equals("pushy")) {

                    log("Forwarding message to Prime31..");

                    // Fails with ClassNotFoundException if the Prime31 receiver is not present
                    Class.forName("com.prime31.GCMBroadcastReceiver");
                    GCMBroadcastReceiver prime31Receiver = new GCMBroadcastReceiver();

                    prime31Receiver.onReceive(context, intent);
                }
            }
            catch(ClassNotFoundException e) {
                // Only a missing Prime31 class is caught here; the message is then not delivered,
                // and the receiver still finishes normally.
                log(e.getMessage());
            }
        }

        log("Done.");
    }

    private void log(String msg) {
        Log.i("PelvotixPushy", msg);
    }

    public static Bundle safedk_Intent_getExtras(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        if (intent == null) return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        return intent.getExtras();

    }

}
