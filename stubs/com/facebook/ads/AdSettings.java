// Stand-in for Meta Audience Network's settings: keeps the data processing options last set.
package com.facebook.ads;

public class AdSettings {
    static String[] dataProcessingOptions = {};

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }

    /**
     * Country and state are dropped here; the SDK keeps them with the options.
     */
    public static void setDataProcessingOptions(String[] options, int country, int state) {
        dataProcessingOptions = options;
    }
}
