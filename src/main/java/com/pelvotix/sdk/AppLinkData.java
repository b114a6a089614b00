package com.pelvotix.sdk;

/**
 * The last app link that opened the game (JJAppLinkActivity), kept for the game to read.
 */
public class AppLinkData {
    /**
     * volatile so a read on another thread sees the latest set; null until set.
     */
    private static volatile String appLinkData;

    public static void set__appLinkData(String deeplink) {
        appLinkData = deeplink;
    }

    public static String get__appLinkData() {
        return appLinkData;
    }
}
