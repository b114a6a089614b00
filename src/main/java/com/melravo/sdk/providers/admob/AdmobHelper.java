package com.melravo.sdk.providers.admob;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.melravo.sdk.mediation.AdError;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.Pam;

import java.util.Arrays;

/**
 * Google Mobile Ads for the Admob and GAM providers: init once, requests, error codes.
 */
class AdmobHelper {
    /**
     * Guarded by the class lock of initialize.
     */
    private static boolean initialized;

    static String getSdkVersion() {
        return MobileAds.getVersion().toString();
    }

    static synchronized void initialize(Context appContext) {
        if (!initialized) {
            // Set first: MobileAds.initialize runs at most once per process, even if it throws.
            initialized = true;
            MobileAds.initialize(appContext);
        }
    }

    /**
     * An Admob request; it asks for non-personalized ads ("npa" "1") when the user restricted
     * consent, and reports "npa" "0" otherwise when the settings say to always report privacy.
     */
    static AdRequest buildAdRequest(Context context, AppMediationSettings settings) {
        // Global to MobileAds and applied before each request, so test devices or the under-age
        // flag set since the last request take effect.
        applyRequestConfiguration();
        AdRequest.Builder builder = new AdRequest.Builder();
        boolean restricted = Pam.getPrivacyConsent() == Pam.PrivacyConsent.RESTRICTED;
        // RESTRICTED sends npa 1; other consent sends npa 0 only when the setting is on, and no
        // extras otherwise.
        if (restricted || settings.getFeatureAlwaysReportAdmobPrivacy()) {
            Bundle extras = new Bundle();
            extras.putString("npa", restricted ? "1" : "0");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    /**
     * A GAM request.
     */
    static AdRequest buildAdRequest(Context context) {
        applyRequestConfiguration();
        return new AdRequest.Builder().build();
    }

    /**
     * The test devices set for "Admob" and the under-age flag, for all requests.
     */
    private static void applyRequestConfiguration() {
        MobileAds.setRequestConfiguration(new RequestConfiguration.Builder()
                .setTestDeviceIds(Arrays.asList(Pam.getProviderTestDevices("Admob")))
                .setTagForUnderAgeOfConsent(Pam.isUserUnderAgeOfConsent()
                        ? RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE
                        : RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
                .build());
    }

    static AdError toAdError(int code) {
        // Codes other than 0 to 3 become UNKNOWN.
        switch (code) {
            case 0:
                return AdError.INTERNAL_ERROR;
            case 1:
                return AdError.INVALID_REQUEST;
            case 2:
                return AdError.NETWORK_ERROR;
            case 3:
                return AdError.NO_FILL;
            default:
                return AdError.UNKNOWN;
        }
    }
}
