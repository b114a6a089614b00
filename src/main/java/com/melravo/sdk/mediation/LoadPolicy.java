package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * How many units of a placement may be active (loading, loaded or showing) at once.
 */
public enum LoadPolicy implements Proguard.Keep {
    ONE,
    /**
     * TWO allows two units of the placement active at once.
     */
    TWO
}
