/*
 * Log levels that pair a value from 0 to 4 with the matching android.util.Log priority.
 */
package com.melravo.sdk.mediation;

import android.util.Log;

import com.melravo.sdk.common.Proguard;

public enum ClientLoggerLogLevel implements Proguard.Keep {
    VERBOSE(0, Log.VERBOSE),
    DEBUG(1, Log.DEBUG),
    INFO(2, Log.INFO),
    /**
     * Values rise with severity, and WARNING maps to Log.WARN.
     */
    WARNING(3, Log.WARN),
    ERROR(4, Log.ERROR);

    private final int value;
    private final int priority;

    ClientLoggerLogLevel(int value, int priority) {
        this.value = value;
        this.priority = priority;
    }

    public int getValue() {
        return value;
    }

    /** The android.util.Log priority of the level. */
    public int getPriority() {
        return priority;
    }
}
