/*
 * Lists the supported ad networks, each paired with a one-letter short id that serves as a compact
 * key, for example in the per-network maps of AppMediationSettings. fromShortId reverses
 * getShortId for every constant.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AdNetworkType implements Proguard.Keep {
    FAN("F"),
    ADMOB("A"),
    GAM("G"),
    UNITY("U"),
    VUNGLE("V"),
    IRONSOURCE("I"),
    HYPRMX("H"),
    OGURY("O"),
    TEST("X"),
    FYBER("Y"),
    ADCOLONY("C"),
    UKNOWN("N");

    private final String shortId;

    AdNetworkType(String shortId) {
        this.shortId = shortId;
    }

    /**
     * Maps a short id back to its enum. An unknown id throws; a null id throws NullPointerException
     * from the switch.
     */
    public static AdNetworkType fromShortId(String id) {
        // Each case mirrors an id passed to a constructor; a new constant needs a matching case
        // here, otherwise its id falls through to the IllegalStateException. Example: "Y" returns
        // FYBER.
        switch (id) {
            case "A":
                return ADMOB;
            case "C":
                return ADCOLONY;
            case "F":
                return FAN;
            case "G":
                return GAM;
            case "H":
                return HYPRMX;
            case "I":
                return IRONSOURCE;
            case "N":
                return UKNOWN;
            case "O":
                return OGURY;
            case "U":
                return UNITY;
            case "V":
                return VUNGLE;
            case "X":
                return TEST;
            case "Y":
                return FYBER;
        }
        throw new IllegalStateException("Unknwon ad network: " + id);
    }

    public String getShortId() {
        return shortId;
    }
}
