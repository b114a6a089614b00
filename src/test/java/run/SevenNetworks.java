package run;

import com.adcolony.sdk.AdColony;
import com.facebook.ads.AudienceNetworkAds;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.hyprmx.android.sdk.core.HyprMX;
import com.ironsource.mediationsdk.IronSource;
import com.ogury.sdk.Ogury;
import com.vungle.warren.Vungle;

import java.util.List;
import java.util.Set;

/** Instructions with a rewarded placement for each of the seven other networks, and their stand-ins' switches. */
public class SevenNetworks {
    /**
     * Same order as the rules in INSTRUCTIONS; each name is the only placement of exactly one rule
     * and is listed in its placements array with isPreload true.
     */
    public static final List<String> PLACEMENTS =
            List.of("rv_adcolony", "rv_facebook", "rv_fyber", "rv_hyprmx", "rv_ironsource", "rv_ogury", "rv_vungle");

    /** rv_facebook's waterfall starts with "fan-nofill", which setUp makes go unfilled. */
    public static final String INSTRUCTIONS = """
            {"miVersion": "1", "eventsUrl": "{url}/events", "mediationSettings": {}, "interstitial": {"sources": {}, "rules": []},
             "rewarded": {"sources": {
                "c1": {"network": "ADCOLONY", "adType": "REWARDED_VIDEO", "unitId": "zone-rv", "appId": "adcolony-app"},
                "f0": {"network": "FAN", "adType": "REWARDED_VIDEO", "unitId": "fan-nofill"},
                "f1": {"network": "FAN", "adType": "REWARDED_VIDEO", "unitId": "fan-rv"},
                "y1": {"network": "FYBER", "adType": "REWARDED_VIDEO", "unitId": "spot-rv", "appId": "fyber-app"},
                "h1": {"network": "HYPRMX", "adType": "REWARDED_VIDEO", "unitId": "hx-rv", "appId": "hyprmx-app", "placementIdentifier": "hyprmx-app:hx-rv"},
                "i1": {"network": "IRONSOURCE", "adType": "REWARDED_VIDEO", "unitId": "is-rv", "appId": "ironsource-app", "placementIdentifier": "ironsource-app:rv:3"},
                "o1": {"network": "OGURY", "adType": "REWARDED_VIDEO", "unitId": "og-rv", "appId": "ogury-app"},
                "v1": {"network": "VUNGLE", "adType": "REWARDED_VIDEO", "unitId": "vg-rv", "appId": "vungle-app"}},
              "rules": [{"groupId": "g-c", "placements": ["rv_adcolony"], "sections": {"TOP": ["c1"]}},
                        {"groupId": "g-f", "placements": ["rv_facebook"], "sections": {"TOP": ["f0", "f1"]}},
                        {"groupId": "g-y", "placements": ["rv_fyber"], "sections": {"TOP": ["y1"]}},
                        {"groupId": "g-h", "placements": ["rv_hyprmx"], "sections": {"TOP": ["h1"]}},
                        {"groupId": "g-i", "placements": ["rv_ironsource"], "sections": {"TOP": ["i1"]}},
                        {"groupId": "g-o", "placements": ["rv_ogury"], "sections": {"TOP": ["o1"]}},
                        {"groupId": "g-v", "placements": ["rv_vungle"], "sections": {"TOP": ["v1"]}}]},
             "placements": [{"placementName": "rv_adcolony", "adType": "REWARDED_VIDEO", "isPreload": true},
                            {"placementName": "rv_facebook", "adType": "REWARDED_VIDEO", "isPreload": true},
                            {"placementName": "rv_fyber", "adType": "REWARDED_VIDEO", "isPreload": true},
                            {"placementName": "rv_hyprmx", "adType": "REWARDED_VIDEO", "isPreload": true},
                            {"placementName": "rv_ironsource", "adType": "REWARDED_VIDEO", "isPreload": true},
                            {"placementName": "rv_ogury", "adType": "REWARDED_VIDEO", "isPreload": true},
                            {"placementName": "rv_vungle", "adType": "REWARDED_VIDEO", "isPreload": true}]}
            """;

    private static final List<Set<String>> SWITCHES = List.of(
            AdColony.noFill, AdColony.failShow, AdColony.rewardedZones, AudienceNetworkAds.noFill,
            AudienceNetworkAds.failShow, InneractiveAdManager.noFill, InneractiveAdManager.failShow,
            InneractiveAdManager.rewardedSpots, HyprMX.noFill, HyprMX.failShow, HyprMX.rewardedPlacements,
            IronSource.noFill, IronSource.failShow, Ogury.noFill, Ogury.failShow, Vungle.noFill, Vungle.failShow);

    /** The networks' side of INSTRUCTIONS: the rewarded zone, spot and placement, Meta's unfilled placement. */
    public static void setUp() {
        AdColony.rewardedZones.add("zone-rv");
        // The Fyber and HyprMX counterparts, keyed by the unitId of y1 and of h1.
        InneractiveAdManager.rewardedSpots.add("spot-rv");
        HyprMX.rewardedPlacements.add("hx-rv");
        // f0 heads rv_facebook's TOP section, ahead of f1 (fan-rv), which stays out of noFill.
        AudienceNetworkAds.noFill.add("fan-nofill");
    }

    public static void clear() {
        SWITCHES.forEach(Set::clear);
        // A plain static number rather than a set, so it is reset here and not through SWITCHES.
        InneractiveAdManager.startMillis = 0;
    }
}
