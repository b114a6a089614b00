/*
 * Broadcast receiver that copies the referrer extra of an incoming intent into private shared
 * preferences, where the game can read it later.
 */
package com.pelvotix.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the install referrer of an INSTALL_REFERRER broadcast for the game.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    private static final String PREFS_NAME = "install_referrer";
    private static final String KEY_REFERRER = "referrer";

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra(KEY_REFERRER);
        // An intent without the extra leaves any stored referrer as it was; a new one overwrites
        // it.
        if (referrer != null) {
            // apply writes in the background, so onReceive returns without waiting on disk.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_REFERRER, referrer).apply();
        }
    }
}
