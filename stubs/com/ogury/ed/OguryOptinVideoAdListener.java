// Stand-in for the Ogury 5.x SDK's opt-in (rewarded) video callbacks.
package com.ogury.ed;

public interface OguryOptinVideoAdListener extends OguryAdListener {
    void onAdRewarded(OguryReward reward);
}
