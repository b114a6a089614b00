package com.melravo.sdk.unity;

import com.melravo.sdk.common.Proguard;

/**
 * Implemented by the game's scripts (AndroidJavaProxy): the SDK's log lines.
 */
public interface PamUnityPluginClientLogger extends Proguard.Keep {
    /**
     * The game's AndroidJavaProxy binds by method name, so keep this signature as is.
     */
    void log(int level, String adProvider, String message, String exceptionText);
}
