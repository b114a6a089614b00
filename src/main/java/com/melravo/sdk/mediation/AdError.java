/*
 * Failure reasons passed to AdListener's load and show failure callbacks and to AdsListener's
 * onFailedToShow.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AdError implements Proguard.Keep {
    INVALID_REQUEST,
    NO_FILL,
    OVER_CAP,
    INTERNAL_ERROR,
    UNKNOWN,
    NETWORK_ERROR,
    SHOW_FAILED,
    SERVER_ERROR,
    TIMEOUT,
    DISABLED,
    NOT_CONFIGURED
}
