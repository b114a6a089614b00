package com.pelvotix.tracking;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * A provider of advertising ID through Google Play services; blocks, so not for the main thread.
 */
public class GoogleAdIdProvider implements AdIdProvider {
    @Override
    public String fetchAdId(Context context) throws Exception {
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        // When tracking is limited, null is returned in place of whatever id exists.
        return info.isLimitAdTrackingEnabled() ? null : info.getId();
    }
}
