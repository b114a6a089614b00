/*
 * Reads carrier, connection type, app label and package name from the given context's platform
 * services, with a fresh lookup on each call and nothing cached.
 */
package com.melravo.sdk.bidding.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Device and app facts for the bid request.
 */
public class Utils {

    public static String getCarrier(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null without a telephony service; the operator name itself may be empty when the device
        // has no registered network.
        return manager == null ? null : manager.getNetworkOperatorName();
    }

    /**
     * OpenRTB connection type: 0 unknown, 1 ethernet, 2 wifi, 3 cellular (generation unknown).
     */
    public static Integer getConnectionType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No connectivity service or no active network both count as unknown.
        if (info == null) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_ETHERNET:
                return 1;
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                return 3;
            // Any other type, such as VPN or Bluetooth, maps to unknown.
            default:
                return 0;
        }
    }

    public static String getApplicationName(Context context) {
        // loadLabel falls back to the package name when the app declares no label.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getBundle(Context context) {
        return context.getPackageName();
    }
}
