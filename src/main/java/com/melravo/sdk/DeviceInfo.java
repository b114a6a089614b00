/*
 * Builds a country-code holder on each call to get, asking telephony first and the default locale
 * only when telephony gives nothing.
 */
package com.melravo.sdk;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * The device's country: the SIM's, else the network's, else the locale's; upper case, never null.
 */
public class DeviceInfo {
    private final String countryCode;

    private DeviceInfo(String countryCode) {
        this.countryCode = countryCode;
    }

    public static DeviceInfo get(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            // A null or empty SIM country falls through to the network country.
            if (country == null || country.isEmpty()) {
                country = telephony.getNetworkCountryIso();
            }
        }
        // Also reached when there is no telephony service at all.
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing the same on every device, so "us" becomes "US"; the
        // locale's country can itself be empty.
        return new DeviceInfo(country == null ? "" : country.toUpperCase(Locale.US));
    }

    public String getCountryCode() {
        return countryCode;
    }
}
