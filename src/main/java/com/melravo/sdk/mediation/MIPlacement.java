package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * A placement of the instructions. Special names: "Default Interstitial", "Default Rewarded"
 * (used for unknown names) and "Quickfill Interstitial", "Quickfill Rewarded" (used when a
 * placement has nothing loaded).
 */
public class MIPlacement implements Proguard.Keep {
    public String placementName;
    public AdType adType;
    public boolean isPreload;
    /**
     * One active unit unless the instructions give another policy.
     */
    public LoadPolicy loadPolicy = LoadPolicy.ONE;
}
