package com.melravo.sdk.providers.common;

import com.melravo.sdk.common.Logger;

public class ProviderUtils {

    /**
     * The static VERSION_NAME of an SDK's BuildConfig class, or "" when it has none.
     */
    public static String getVersionFromBuildConfig(Class<?> buildConfig) {
        try {
            // get(null) reads a static field; any failure gives "", and a null value gives "null".
            return String.valueOf(buildConfig.getField("VERSION_NAME").get(null));
        } catch (Exception e) {
            Logger.warn("no VERSION_NAME in " + buildConfig.getName());
            return "";
        }
    }
}
