package com.melravo.sdk.common;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id and limit-ad-tracking flag, read once from Play services (off the
 * main thread); null and false until then.
 */
public class AdvertisingInfo {
    private static volatile String advertisingId;
    private static volatile boolean limitedAdTracking;

    public static void fetch(Context context) {
        try {
            // Blocks on Play services and throws on the main thread; Throwable also covers Play
            // services being absent.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // Written before the id: a reader that sees a non-null id also sees the fetched flag.
            // On failure both keep earlier values.
            limitedAdTracking = info.isLimitAdTrackingEnabled();
            advertisingId = info.getId();
        } catch (Throwable t) {
            Logger.warn("advertising id unavailable: " + t);
        }
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static boolean isLimitedAdTracking() {
        return limitedAdTracking;
    }
}
