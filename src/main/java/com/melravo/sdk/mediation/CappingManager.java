/*
 * Daily impression capping per unit, stored in the "pam_capping" SharedPreferences. Counters are
 * keyed by network, ad type, unit id and the current local date, so counts start over each day
 * while old keys stay in storage. registerImpression increments the counter and canDisplay
 * compares it with dailyCap.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts each unit's impressions per day (kept in SharedPreferences) against the unit's daily
 * cap; a unit with no cap can always be shown.
 */
class CappingManager {
    private final SharedPreferences preferences;

    private CappingManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    static CappingManager create(Activity activity) {
        return new CappingManager(activity.getApplicationContext().getSharedPreferences("pam_capping", Context.MODE_PRIVATE));
    }

    boolean canDisplay(AdUnitsManager.AdUnit adUnit) {
        WaterfallSource source = adUnit.getInfo();
        // A dailyCap of 0 or less means no cap; with a cap of 3, counts 0 to 2 allow display and a
        // count of 3 blocks it.
        return source.dailyCap <= 0 || preferences.getInt(key(source), 0) < source.dailyCap;
    }

    synchronized void registerImpression(AdUnitsManager.AdUnit adUnit) {
        String key = key(adUnit.getInfo());
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }

    private static String key(WaterfallSource source) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return source.network.getShortId() + ":" + source.adType.getShortId() + ":" + source.unitId + ":" + day;
    }
}
