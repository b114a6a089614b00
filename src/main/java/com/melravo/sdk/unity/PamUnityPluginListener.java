package com.melravo.sdk.unity;

import com.melravo.sdk.common.Proguard;

/**
 * Implemented by the game's scripts (AndroidJavaProxy); enums arrive as their names.
 */
public interface PamUnityPluginListener extends Proguard.Keep {
    void onClicked(String providerName, String adType, String slotId, String mediationId);

    void onClosed(String providerName, String adType, String slotId, String mediationId, boolean completedSuccessfully);

    void onFailedToShow(String providerName, String adType, String slotId, String mediationId, String reason);

    void onImpression(String providerName, String adType, String slotId, String mediationId);

    void onOpened(String providerName, String adType, String slotId, String mediationId);

    void onRewardedVideoCompleted(String providerName, String slotId, String mediationId);

    void onStatusChange(String providerName, String adType, String state, String mediationId);
}
