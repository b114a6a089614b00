package com.melravo.sdk.config;

import android.content.Context;

import com.melravo.sdk.mediation.AdNetworkType;
import com.melravo.sdk.mediation.AdType;
import com.melravo.sdk.mediation.AdUnitType;
import com.melravo.sdk.mediation.AppMediationSettings;
import com.melravo.sdk.mediation.WaterfallSource;

/**
 * What a provider is built from: the activity, its source's ids and the mediation settings.
 */
public class AdNetworkConfig {
    /** The activity. */
    public final Context context;
    public final AdType adType;
    public final AdNetworkType networkType;
    public final AdUnitType unitType;
    /** The network's app id (app key, game id). */
    public final String appId;
    /** The network's ad unit (placement, zone, spot) id. */
    public final String unitId;
    /** Extra ids, ':'-separated. */
    public final String placementIdentifier;
    public final AppMediationSettings settings;

    /**
     * Copies the source's fields once; later reassignment of them is not seen here.
     */
    public AdNetworkConfig(Context context, WaterfallSource source, AppMediationSettings settings) {
        this.context = context;
        this.adType = source.adType;
        this.networkType = source.network;
        this.unitType = source.adUnitType;
        this.appId = source.appId;
        this.unitId = source.unitId;
        this.placementIdentifier = source.placementIdentifier;
        this.settings = settings;
    }
}
