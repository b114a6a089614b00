package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

/**
 * Where the reward server callback goes.
 */
public class RewardsInstructions implements Proguard.Keep {
    /**
     * Null when the instructions carry none; RewardServerCallback then sends nothing.
     */
    String callbackUrl;
}
