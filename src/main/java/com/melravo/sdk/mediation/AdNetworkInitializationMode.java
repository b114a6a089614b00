/*
 * Chooses whether ad network SDKs initialize at construction or at the first load.
 */
package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

public enum AdNetworkInitializationMode implements Proguard.Keep {
    INIT_AD_NETWORKS_ON_CONSTRUCTION,
    INIT_AD_NETWORKS_ON_FIRST_LOAD
}
