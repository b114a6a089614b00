/*
 * Ad availability states, each with a one-letter short id, such as "A" for AVAILABLE.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AdState implements Proguard.Keep {
    AVAILABLE("A"),
    UNAVAILABLE("U");

    private final String shortId;

    AdState(String shortId) {
        this.shortId = shortId;
    }

    public String getShortId() {
        return shortId;
    }
}
