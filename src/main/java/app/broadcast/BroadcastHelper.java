package app.broadcast;

import android.content.Context;
import android.content.Intent;

/**
 * Sends a broadcast to this app's own package only, so receivers that are not exported get it.
 */
public class BroadcastHelper {

    public static void sendBroadcast(Context context, Intent intent) {
        // Changes the caller's intent, which keeps this package after the call.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
