package com.pelvotix.installreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.pelvotix.sdk.InstallReferrerReceiver;

public class BroadcastInstallReferrerReceiver extends BroadcastReceiver {
    /**
     * Both receivers get the same broadcast, Adjust first; an exception from the first stops the
     * second.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Run instance onReceive of an Adjust BroadcastReceiver Implementation
        new AdjustReferrerReceiver().onReceive(context, intent);
        // Run instance of onReceive on a Pelvotix BroadcastReceiver implementation
        new InstallReferrerReceiver().onReceive(context, intent);
    }
}
