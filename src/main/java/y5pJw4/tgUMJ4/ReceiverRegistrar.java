/*
 * Static pass-throughs to a Context's receiver registration; each forwards its arguments unchanged
 * and returns whatever the context returns.
 */
package y5pJw4.tgUMJ4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ReceiverRegistrar {

    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        return context.registerReceiver(receiver, filter);
    }

    /**
     * The flags overload, for example for exported or not-exported receivers, uses the Context
     * method added in API 26.
     */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return context.registerReceiver(receiver, filter, flags);
    }

    /**
     * As with Context, this throws if the receiver is not registered.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
