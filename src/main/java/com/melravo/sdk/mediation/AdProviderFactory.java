/*
 * Maps a waterfall source to a concrete AdProvider for its network and ad type. Each provider gets
 * an AdNetworkConfig built from the activity, the source and the instructions' mediation settings.
 * It also gets an AdProviderCallback that forwards to the given listener under the network's enum
 * name, and a few providers get an AnalyticsLogger for the network. Networks not listed, and any
 * Throwable from a constructor, yield null, so callers must handle a missing provider.
 */
package com.melravo.sdk.mediation;

import android.app.Activity;

import com.melravo.sdk.common.ErrorReporter;
import com.melravo.sdk.common.HandledExceptionKeys;
import com.melravo.sdk.common.Logger;
import com.melravo.sdk.config.AdNetworkConfig;
import com.melravo.sdk.mediation.callbacks.AdProviderCallback;
import com.melravo.sdk.providers.adcolony.AdColonyFullScreenAdProvider;
import com.melravo.sdk.providers.admob.AdmobInterstitialProvider;
import com.melravo.sdk.providers.admob.AdmobRewardedVideoProvider;
import com.melravo.sdk.providers.common.AnalyticsLogger;
import com.melravo.sdk.providers.facebook.FacebookInterstitialProvider;
import com.melravo.sdk.providers.facebook.FacebookRewardedVideoProvider;
import com.melravo.sdk.providers.fyber.FyberFullScreenAdProvider;
import com.melravo.sdk.providers.hyprmx.HyprmxFullScreenAdProvider;
import com.melravo.sdk.providers.ironsource.IronSourceInterstitialProvider;
import com.melravo.sdk.providers.ironsource.IronSourceRewardedVideoProvider;
import com.melravo.sdk.providers.ogury.OguryFullScreenAdProvider;
import com.melravo.sdk.providers.unity.UnityFullScreenAdProvider;
import com.melravo.sdk.providers.vungle.VungleFullScreenAdProvider;

/**
 * Creates the provider of a source's network and ad type. A network with no provider, or a
 * provider that cannot be built, gives null.
 */
class AdProviderFactory {

    /**
     * The objects are built before the try, so a null instructions or source throws to the caller
     * instead of returning null.
     */
    static AdProvider create(Activity activity, WaterfallSource source, AdListener listener, MediationInstructions instructions) {
        AdNetworkConfig config = new AdNetworkConfig(activity, source, instructions.getMediationSettings());
        AdProviderCallback callback = new AdProviderCallback(listener, source.network.name());
        AnalyticsLogger analyticsLogger = new AnalyticsLogger(source.network);
        // Any other type, which can only be REWARDED_VIDEO, picks the rewarded class for networks
        // that have separate classes.
        boolean interstitial = source.adType == AdType.INTERSTITIAL;
        try {
            switch (source.network) {
                // ADMOB and GAM share the Admob classes, and only the interstitial class receives
                // the analytics logger.
                case ADMOB:
                case GAM:
                    return interstitial
                            ? new AdmobInterstitialProvider(config, analyticsLogger, callback)
                            : new AdmobRewardedVideoProvider(config, callback);
                // UNITY, VUNGLE, HYPRMX, FYBER, ADCOLONY and OGURY each use one full-screen class
                // for both ad types.
                case UNITY:
                    return new UnityFullScreenAdProvider(config, callback);
                case FAN:
                    return interstitial
                            ? new FacebookInterstitialProvider(config, callback)
                            : new FacebookRewardedVideoProvider(config, callback);
                // For IRONSOURCE the analytics logger goes to the rewarded class instead of the
                // interstitial one.
                case IRONSOURCE:
                    return interstitial
                            ? new IronSourceInterstitialProvider(config, callback)
                            : new IronSourceRewardedVideoProvider(config, analyticsLogger, callback);
                case VUNGLE:
                    return new VungleFullScreenAdProvider(config, callback);
                case HYPRMX:
                    return new HyprmxFullScreenAdProvider(config, callback);
                case FYBER:
                    return new FyberFullScreenAdProvider(config, callback);
                case ADCOLONY:
                    return new AdColonyFullScreenAdProvider(config, callback);
                case OGURY:
                    return new OguryFullScreenAdProvider(config, analyticsLogger, callback);
                // Any other network constant is logged and gives null.
                default:
                    Logger.error("No provider for " + source);
                    return null;
            }
        } catch (Throwable t) {
            // A constructor failure is reported as a handled exception and swallowed, so one
            // broken network cannot stop the others.
            ErrorReporter.getInstance().report(HandledExceptionKeys.UNEXPECTED_EXCEPTION, "creating provider for " + source, t);
            return null;
        }
    }
}
