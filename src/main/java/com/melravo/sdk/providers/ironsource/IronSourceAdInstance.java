package com.melravo.sdk.providers.ironsource;

import com.melravo.sdk.mediation.AdType;

/**
 * One ironSource demand-only instance of one ad type; its key is what IronSourceHelper routes the
 * SDK's callbacks by.
 */
class IronSourceAdInstance {
    private final AdType adType;
    private final String instanceId;

    IronSourceAdInstance(AdType adType, String instanceId) {
        this.adType = adType;
        this.instanceId = instanceId;
    }

    static String buildKey(AdType adType, String instanceId) {
        // The type's name comes first, so one instance id used for two ad types gives two separate
        // keys.
        return adType.name() + ":" + instanceId;
    }

    String getKey() {
        return buildKey(adType, instanceId);
    }

    AdType getAdType() {
        return adType;
    }

    String getInstanceId() {
        return instanceId;
    }
}
