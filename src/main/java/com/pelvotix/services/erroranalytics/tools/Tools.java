package com.pelvotix.services.erroranalytics.tools;

import android.util.Log;

/**
 * Small helpers shared by the SDK.
 */
public class Tools {

    /**
     * Logs an exception caught at the given place (e.g. "getAll/1"); never throws.
     */
    public static void logException(Exception e, String where) {
        // Passing e as well also logs its stack trace.
        Log.e("SDK-EA-Android", "Exception in " + where + ": " + e, e);
    }

    /**
     * The current time in seconds since the epoch.
     */
    public static long getUnixTime() {
        // Integer division truncates, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }
}
