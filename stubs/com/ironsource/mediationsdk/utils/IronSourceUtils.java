// Stand-in for the ironSource SDK's utilities: its version.
package com.ironsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        // Fixed here; ironSource returns the linked SDK's version.
        return "7.9.0";
    }
}
