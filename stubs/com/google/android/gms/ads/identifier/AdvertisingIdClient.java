// Stand-in for Google Play services' advertising id client: one id for the device and the
// user's limit-ad-tracking choice, which a run sets itself, as it may a failure.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdvertisingIdClient {
    /** The device's advertising id. */
    public static final String DEVICE_AD_ID = UUID.randomUUID().toString();
    /** The user's choice in the device settings. */
    public static volatile boolean limitAdTracking;
    /** Every context the id was asked with, for runs to read. */
    public static final List<Context> askedBy = new ArrayList<>();
    /** What a request throws instead of answering, set by a run; null for none. */
    public static volatile Exception failure;

    /**
     * No main-thread check here; Play services throws IllegalStateException when called on the
     * main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws Exception {
        synchronized (askedBy) {
            askedBy.add(context);
        }
        if (failure != null) {
            throw failure;
        }
        return new Info(DEVICE_AD_ID, limitAdTracking);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
