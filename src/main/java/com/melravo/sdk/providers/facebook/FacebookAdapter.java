/*
 * Holds static helpers that both providers use. They start Audience Network, read its version from
 * the SDK's BuildConfig, and map its numeric error codes.
 */
package com.melravo.sdk.providers.facebook;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.melravo.sdk.mediation.AdError;

/**
 * What both Meta Audience Network providers share: the SDK start, its version and its error codes.
 */
class FacebookAdapter {

    static void initialize(Context context) {
        AudienceNetworkAds.initialize(context);
    }

    static String getVersion() {
        return com.facebook.ads.BuildConfig.VERSION_NAME;
    }

    static AdError toAdError(int errorCode) {
        // Only the four listed codes are mapped: 1000 to NETWORK_ERROR, 1001 to NO_FILL, 2000 to
        // SERVER_ERROR and 2001 to INTERNAL_ERROR. Every other code becomes UNKNOWN.
        switch (errorCode) {
            case 1000:
                return AdError.NETWORK_ERROR;
            case 1001:
                return AdError.NO_FILL;
            case 2000:
                return AdError.SERVER_ERROR;
            case 2001:
                return AdError.INTERNAL_ERROR;
            default:
                return AdError.UNKNOWN;
        }
    }
}
