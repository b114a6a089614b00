// Stand-in for the Ogury 5.x SDK's opt-in (rewarded) video ad: a full play earns its reward.
package com.ogury.ed;

import android.content.Context;

public class OguryOptinVideoAd extends OguryFullScreenAd<OguryOptinVideoAdListener> {

    public OguryOptinVideoAd(Context context, String adUnitId) {
        super(adUnitId);
    }

    @Override
    void reward() {
        listener.onAdRewarded(new OguryReward("coins", "1"));
    }
}
