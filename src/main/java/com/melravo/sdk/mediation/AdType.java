/*
 * The two full-screen ad formats; the short id is part of keys such as CappingManager's daily
 * counter key.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AdType implements Proguard.Keep {
    INTERSTITIAL("I"),
    REWARDED_VIDEO("R");

    private final String shortId;

    AdType(String shortId) {
        this.shortId = shortId;
    }

    public String getShortId() {
        return shortId;
    }
}
