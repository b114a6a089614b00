/*
 * Callback interface the game's script side implements to hear each ad's clicks, opens,
 * impressions, closes, show failures, rewards and status changes. Every argument is a string or a
 * boolean.
 */
package com.melravo.sdk.unity;

import com.melravo.sdk.common.Proguard;

/**
 * Implemented by the game's scripts (AndroidJavaProxy); enums arrive as their names.
 */
public interface PamUnityPluginListener extends Proguard.Keep {
    void onClicked(String placementName, String adType, String networkName, String mediationId);

    void onClosed(String placementName, String adType, String networkName, String mediationId, boolean completedSuccessfully);

    void onFailedToShow(String placementName, String adType, String networkName, String mediationId, String reason);

    void onImpression(String placementName, String adType, String networkName, String mediationId);

    void onOpened(String placementName, String adType, String networkName, String mediationId);

    /**
     * Unlike the other callbacks it carries no ad type.
     */
    void onRewardedVideoCompleted(String placementName, String networkName, String mediationId);

    /**
     * Here state stands where the other callbacks have networkName.
     */
    void onStatusChange(String placementName, String adType, String state, String mediationId);
}
