/*
 * AdColony is configured only while configured is false, and the one global reward listener is
 * registered only after a successful configure. Each requestInterstitial records its listener
 * under the zone id, and the global listener uses that record to route a reward by its zone.
 * Requests made before a successful configure fail at once.
 */
package com.melravo.sdk.providers.adcolony;

import android.content.Context;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.melravo.sdk.common.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Configures AdColony once per process and registers its one global reward listener, which hands
 * each reward to the listener of the zone it was earned in.
 */
class AdColonyInitializer {
    private static final Map<String, AdColonyAdListener> listenersByZone = new ConcurrentHashMap<>();
    private static volatile boolean configured;

    static synchronized void initialize(Context context, String appId, boolean testMode) {
        if (configured) {
            return;
        }
        // If configure fails, configured stays false and the next call tries again.
        configured = AdColony.configure(context, new AdColonyAppOptions().setTestModeEnabled(testMode), appId);
        if (configured) {
            AdColony.setRewardListener(reward -> {
                AdColonyAdListener listener = listenersByZone.get(reward.getZoneID());
                if (listener != null) {
                    listener.onReward(reward);
                } else {
                    Logger.warn("AdColony reward for unknown zone: " + reward.getZoneID());
                }
            });
        } else {
            Logger.warn("AdColony configure failed");
        }
    }

    static void requestInterstitial(String zoneId, AdColonyAdListener listener, String adMarkup) {
        // configured is volatile, so this check can read it without the lock that initialize
        // holds.
        if (!configured) {
            listener.onFailed("not configured");
            return;
        }
        // Holds one listener per zone, so a newer request for the same zone takes that zone's
        // rewards from then on.
        listenersByZone.put(zoneId, listener);
        AdColonyAdOptions options = new AdColonyAdOptions();
        if (adMarkup != null) {
            // Bid markup from an auction is passed as the "adm" option.
            options.setOption("adm", adMarkup);
        }
        if (!AdColony.requestInterstitial(zoneId, listener, options)) {
            // A request the SDK refuses is reported on the same listener that is stored for
            // rewards.
            listener.onFailed("request failed");
        }
    }
}
