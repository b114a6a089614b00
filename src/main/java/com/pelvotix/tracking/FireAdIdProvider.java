/*
 * Reads the advertising ID from system secure settings, with three outcomes. It returns the
 * advertising_id string when limit_ad_tracking is 0 and null when it is nonzero. It returns an
 * empty string when reading fails, for example when limit_ad_tracking is absent and getInt without
 * a default throws.
 */
package com.pelvotix.tracking;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * A provider of advertising ID on Kindle Fire (Amazon devices).
 */
public class FireAdIdProvider implements AdIdProvider {
    @Override
    public String fetchAdId(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            boolean limitAdTracking = Settings.Secure.getInt(resolver, "limit_ad_tracking") != 0;
            if (!limitAdTracking) {
                return Settings.Secure.getString(resolver, "advertising_id");
            }
        } catch (Exception exception) {
            String message = exception.getMessage();
            if (message != null) {
                Log.e("FireAdIdProvider", message);
            }
            return "";
        }
        return null;
    }
}
