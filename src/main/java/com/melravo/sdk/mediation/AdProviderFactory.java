package com.melravo.sdk.mediation;

import android.app.Activity;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.config.AdNetworkConfig;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;
import com.melravo.sdk.providers.admob.AdmobInterstitialProvider;
import com.melravo.sdk.providers.admob.AdmobRewardedVideoProvider;
import com.melravo.sdk.providers.common.AnalyticsLogger;
import com.melravo.sdk.providers.unity.UnityFullScreenAdProvider;

/**
 * Creates the provider of a source's network and ad type. A network with no provider, or a
 * provider that cannot be built, gives null.
 */
class AdProviderFactory {

    static AdProvider create(Activity activity, WaterfallSource source, AdListener listener, MediationInstructions instructions) {
        AdNetworkConfig config = new AdNetworkConfig(activity, source, instructions.getMediationSettings());
        AdProviderCallback callback = new AdProviderCallback(listener, source.network.name());
        AnalyticsLogger analyticsLogger = new AnalyticsLogger(source.network);
        boolean interstitial = source.adType == AdType.INTERSTITIAL;
        try {
            switch (source.network) {
                case ADMOB:
                case GAM:
                    return interstitial
                            ? new AdmobInterstitialProvider(config, analyticsLogger, callback)
                            : new AdmobRewardedVideoProvider(config, callback);
                case UNITY:
                    return new UnityFullScreenAdProvider(config, callback);
                default:
                    Logger.error("No provider for " + source);
                    return null;
            }
        } catch (Throwable t) {
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "creating provider for " + source, t);
            return null;
        }
    }
}
