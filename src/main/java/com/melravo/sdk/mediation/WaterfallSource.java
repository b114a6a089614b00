package com.melravo.sdk.mediation;

import com.melravo.sdk.common.Proguard;

import java.util.Objects;

/**
 * One ad unit of a network in the instructions. Equal by network, unit id and ad type.
 */
public class WaterfallSource implements Proguard.Keep {
    public AdNetworkType network;
    public AdType adType;
    /**
     * PRICE unless the instructions say otherwise.
     */
    public AdUnitType adUnitType = AdUnitType.PRICE;
    public String unitId;
    /** The network's app id (or app key / game id). */
    public String appId;
    /** Extra ids of some networks, ':'-separated. */
    public String placementIdentifier;
    /**
     * May be null; getRpm reads a missing rpm as 0.
     */
    public Double rpm;
    /** Impressions allowed per day; 0 means no cap. */
    public int dailyCap;

    public double getRpm() {
        return rpm == null ? 0 : rpm;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WaterfallSource)) return false;
        WaterfallSource other = (WaterfallSource) o;
        // rpm, appId and cap are left out: the same unit at another price is equal, and hashCode
        // uses the same three fields.
        return network == other.network && adType == other.adType && Objects.equals(unitId, other.unitId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(network, adType, unitId);
    }

    @Override
    public String toString() {
        return "WaterfallSource{" + network + ":" + unitId + ", " + adType + ", " + adUnitType + ", rpm=" + rpm + '}';
    }
}
