/*
 * Tracks launches with two persisted boolean flags in the private "check" preferences file,
 * advancing one flag per call until both are set.
 */
package com.zenmeno.startup.check;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.pelvotix.PelvotixUnityPlayerActivity;

public class InstallCheck {

    // The first two calls only set flags; every later call shows the toast.
    public static void checkLaunchState(PelvotixUnityPlayerActivity activity) {
        // Missing keys default to false, so a fresh install starts with neither flag set.
        SharedPreferences prefs = activity.getSharedPreferences("check", Context.MODE_PRIVATE);
        boolean checkedAnd = prefs.getBoolean("checked_and", false);
        if(checkedAnd) {
            // Opens the same "check" file again, so prefs2 sees the same stored flags as prefs.
            SharedPreferences prefs2 = activity.getSharedPreferences("check", Context.MODE_PRIVATE);
            boolean checkedRam = prefs2.getBoolean ("checked_ram", false);
            if (checkedRam) {
                Toast.makeText(activity, "Скaчано с www.mirror.example.", Toast.LENGTH_LONG).show();
            } else {
                prefs2.edit().putBoolean ("checked_ram", true).commit();
            }
        } else {
            // commit() writes synchronously, so the flag is stored before the next launch reads
            // it.
            prefs.edit().putBoolean("checked_and", true).commit();
        }
    }
}
