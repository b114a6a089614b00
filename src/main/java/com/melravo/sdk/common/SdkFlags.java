package com.melravo.sdk.common;

/**
 * Switches of the SDK. enabled lets settings be changed at run time; debugMode turns on the
 * test reset and debug state of the ad units manager.
 */
public class SdkFlags {
    /**
     * Both false unless assigned; there are no setters.
     */
    public static boolean enabled = false;
    public static boolean debugMode = false;
}
