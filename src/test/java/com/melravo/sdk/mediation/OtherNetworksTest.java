/*
 * Builds one provider per network through AdProviderFactory from a hand-made WaterfallSource. Its
 * AdListener appends each callback to events as a tagged string such as "rv reward coins=1", and
 * the tests drive load and showAd, then compare the list in order. Static sets on the network SDK
 * classes, such as noFill, failShow and rewardedZones, decide each test's outcome; @After destroys
 * every created provider and calls SevenNetworks.clear. The last test instead runs every network's
 * instructions through PamUnityPlugin, so a failed show must reach the scripts before the unit
 * loads again.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.facebook.ads.AudienceNetworkAds;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.google.gson.Gson;
import com.hyprmx.android.sdk.core.HyprMX;
import com.melravo.backend.MediationBackend;
import com.melravo.sdk.common.SdkFlags;
import com.melravo.sdk.unity.PamUnityPlugin;
import com.ogury.sdk.Ogury;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import run.Game;
import run.Mediation;
import run.SevenNetworks;

/**
 * Each of the seven networks as AdProviderFactory builds it for a waterfall source: load, then
 * show, with every callback the unit's AdListener gets.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherNetworksTest {
    /**
     * Tagged callback strings in arrival order; copy-on-write so reads don't fail while callbacks
     * append from other threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<AdProvider> providers = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void startGame() throws Exception {
        activity = Game.start().get();
    }

    @After
    public void clear() {
        providers.forEach(AdProvider::destroy);
        SevenNetworks.clear();
    }

    @Test
    public void adColonyShowsRightAfterItsLoadAndRoutesEachRewardToItsZone() throws Exception {
        // zone-rv is registered as a rewarded zone, and its show is expected to end with a coins
        // reward.
        AdColony.rewardedZones.add("zone-rv");
        AdProvider rewarded = create("rv", AdNetworkType.ADCOLONY, AdType.REWARDED_VIDEO, "zone-rv", null, null);
        rewarded.load(activity, null);
        // the interstitial zone's listener is the last one registered, and it shows as soon as it loads
        AdProvider[] interstitial = new AdProvider[1];
        // The one-element array lets the lambda reach the provider it is passed to, which exists
        // only once create returns.
        interstitial[0] = create("i", AdNetworkType.ADCOLONY, AdType.INTERSTITIAL, "zone-i", null, () -> interstitial[0].showAd(activity));
        interstitial[0].load(activity, null);
        // The interstitial's whole show runs before rv's show starts, and every rv callback still
        // reaches rv's own listener.
        rewarded.showAd(activity);

        assertEquals(List.of("rv loaded ADCOLONY", "i loaded ADCOLONY", "i opened", "i impression", "i clicked", "i closed",
                "rv opened", "rv impression", "rv clicked", "rv reward coins=1", "rv closed"), events);
        assertNotNull(((BidderTokenProvider) rewarded).getBidderToken());
    }

    @Test
    public void facebookShowsAnInterstitialAndReportsAShowErrorAsAFailedShow() throws Exception {
        assertEquals(List.of("i loaded FAN", "i opened", "i impression", "i clicked", "i closed"),
                loadAndShow(AdNetworkType.FAN, AdType.INTERSTITIAL, "fan-i", null, 5));
        // providers.get(0) is the interstitial that the first loadAndShow created.
        assertNotNull(((BidderTokenProvider) providers.get(0)).getBidderToken());

        // Clearing events makes before 0 in the next loadAndShow, so it waits for 1 event and then
        // 2.
        events.clear();
        // fan-rv is set to fail on show, so only SHOW_FAILED follows its load.
        AudienceNetworkAds.failShow.add("fan-rv");
        assertEquals(List.of("rv loaded FAN", "rv show failed SHOW_FAILED"),
                loadAndShow(AdNetworkType.FAN, AdType.REWARDED_VIDEO, "fan-rv", null, 2));
    }

    @Test
    public void fyberWaitsForItsOwnSlowStartThenShowsARewardedSpot() throws Exception {
        // Unity's init wait is 0 s; Fyber's start takes 300 ms and the first load waits for it
        InneractiveAdManager.startMillis = 300;
        InneractiveAdManager.rewardedSpots.add("spot-rv");
        // Sets Unity's init wait to 0 seconds; the settings reach the provider through its
        // MediationInstructions.
        AppMediationSettings settings = new Gson().fromJson("{\"unityExactSecondsToWaitForInit\":0}", AppMediationSettings.class);
        AdProvider fyber = create("rv", AdNetworkType.FYBER, AdType.REWARDED_VIDEO, "spot-rv", null, null, settings);
        fyber.load(activity, null);
        // Runs the main looper until the load event, which comes only after the 300 ms start.
        await(1);
        fyber.showAd(activity);

        // "rv reward =" means the reward's name and amount both print empty.
        assertEquals(List.of("rv loaded FYBER", "rv opened", "rv impression", "rv clicked", "rv reward =", "rv closed"), events);

        // a request's answer that comes after a later load replaced the provider's spot (none here)
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();
        spot.addUnitController(new InneractiveFullscreenUnitController());
        // The "late" provider never loads itself, yet as this spot's request listener its onLoaded
        // fires when the spot's request completes.
        spot.setRequestListener((InneractiveAdSpot.RequestListener) create("late", AdNetworkType.FYBER, AdType.REWARDED_VIDEO, "spot-rv", null, null, settings));
        spot.requestAd(new InneractiveAdRequest("spot-rv"));
        // Index 6 is the seventh event, right after the six from the show.
        assertEquals("late loaded FYBER", events.get(6));
    }

    @Test
    public void hyprmxShowsARewardedPlacement() throws Exception {
        // The source has no unit id, only the placementIdentifier "distributor:hx-rv".
        HyprMX.rewardedPlacements.add("hx-rv");
        assertEquals(List.of("rv loaded HYPRMX", "rv opened", "rv impression", "rv reward coins=1", "rv closed"),
                loadAndShow(AdNetworkType.HYPRMX, AdType.REWARDED_VIDEO, null, "distributor:hx-rv", 5));
    }

    @Test
    public void ironSourceRoutesEachInstancesCallbacksToItsProvider() throws Exception {
        // Both providers use placementIdentifier key:pl:7; with before at 1, loadAndShow waits for
        // 2 and then 7 events, and each rv callback must land under rv, not i.
        AdProvider interstitial = create("i", AdNetworkType.IRONSOURCE, AdType.INTERSTITIAL, null, "key:pl:7", null);
        interstitial.load(activity, null);
        assertEquals(List.of("i loaded IRONSOURCE", "rv loaded IRONSOURCE", "rv opened", "rv impression", "rv clicked", "rv reward =", "rv closed"),
                loadAndShow(AdNetworkType.IRONSOURCE, AdType.REWARDED_VIDEO, null, "key:pl:7", 6));
        assertNotNull(((BidderTokenProvider) interstitial).getBidderToken());
    }

    @Test
    public void oguryReportsItsLoadAndShowFailuresAndShowsAnOptInVideo() throws Exception {
        // og-i first gets no fill; it then loads but fails on show, and await(n) waits for n
        // events in all.
        Ogury.noFill.add("og-i");
        AdProvider interstitial = create("i", AdNetworkType.OGURY, AdType.INTERSTITIAL, "og-i", null, null);
        interstitial.load(activity, null);
        await(1);
        Ogury.noFill.clear();
        Ogury.failShow.add("og-i");
        interstitial.load(activity, null);
        await(2);
        interstitial.showAd(activity);
        await(3);
        assertEquals(List.of("i load failed NO_FILL", "i loaded OGURY", "i show failed SHOW_FAILED"), events);

        events.clear();
        assertEquals(List.of("rv loaded OGURY", "rv opened", "rv impression", "rv clicked", "rv reward =", "rv closed"),
                loadAndShow(AdNetworkType.OGURY, AdType.REWARDED_VIDEO, "og-rv", null, 6));
    }

    @Test
    public void vungleShowsARewardedPlacementAndOffersABidTokenWhenNoAdIsInProgress() throws Exception {
        // In Vungle's order the reward comes before the click.
        List<String> played = List.of("rv loaded VUNGLE", "rv opened", "rv impression", "rv reward =", "rv clicked", "rv closed");
        assertEquals(played, loadAndShow(AdNetworkType.VUNGLE, AdType.REWARDED_VIDEO, "vg-rv", null, 6));
        AdProvider vungle = providers.get(0);
        assertNotNull(((BidderTokenProvider) vungle).getBidderToken());

        // a bid's markup, played, then a waterfall load on the same provider
        for (String markup : new String[]{"bid-1", null}) {
            events.clear();
            vungle.load(activity, markup);
            await(1);
            vungle.showAd(activity);
            await(6);
            assertEquals(played, events);
        }
    }

    @Test
    public void aNoFillMovesTheWaterfallOnAndAFailedShowReachesTheScriptsBeforeTheUnitLoadsAgain() throws Exception {
        // Uses a back end with every network's instructions; finally resets Pam and stops the back
        // end even when an await fails.
        MediationBackend backend = Mediation.backend(SevenNetworks.INSTRUCTIONS);
        Mediation.ScriptsListener scripts = new Mediation.ScriptsListener();
        try {
            SevenNetworks.setUp();
            // The first show of hx-rv fails; clearing failShow afterwards lets the reloaded unit
            // show and reward.
            HyprMX.failShow.add("hx-rv");
            PamUnityPlugin.init(activity, Mediation.APP_KEY, "player-7", 1, scripts);
            Mediation.await("both placements", () -> PamUnityPlugin.isRewardedVideoReady("rv_facebook")
                    && PamUnityPlugin.isRewardedVideoReady("rv_hyprmx"));

            PamUnityPlugin.showRewardedVideo("rv_hyprmx");
            Mediation.await("failed show", () -> scripts.has("onFailedToShow rv_hyprmx REWARDED_VIDEO HyprMX SHOW_FAILED"));
            HyprMX.failShow.clear();
            Mediation.await("reloaded", () -> PamUnityPlugin.isRewardedVideoReady("rv_hyprmx"));
            PamUnityPlugin.showRewardedVideo("rv_hyprmx");
            Mediation.await("closed", () -> scripts.has("onClosed rv_hyprmx REWARDED_VIDEO HyprMX true"));
            assertTrue(scripts.has("onRewardedVideoCompleted rv_hyprmx HyprMX"));
        } finally {
            SdkFlags.debugMode = true;
            Pam.resetForTest();
            backend.stop();
        }
    }

    /**
     * Tags the provider i or rv by ad type; count is how many events this load and show add, and
     * the return is the shared list, including events from earlier calls.
     */
    private List<String> loadAndShow(AdNetworkType network, AdType adType, String unitId, String placementIdentifier, int count) {
        AdProvider provider = create(adType == AdType.INTERSTITIAL ? "i" : "rv", network, adType, unitId, placementIdentifier, null);
        int before = events.size();
        provider.load(activity, null);
        // Shows only after the load event has arrived.
        await(before + 1);
        provider.showAd(activity);
        await(before + count);
        return events;
    }

    private AdProvider create(String tag, AdNetworkType network, AdType adType, String unitId, String placementIdentifier, Runnable onLoaded) {
        // Without given settings, the provider gets a default AppMediationSettings.
        return create(tag, network, adType, unitId, placementIdentifier, onLoaded, new AppMediationSettings());
    }

    private AdProvider create(String tag, AdNetworkType network, AdType adType, String unitId, String placementIdentifier,
                              Runnable onLoaded, AppMediationSettings settings) {
        WaterfallSource source = new WaterfallSource();
        source.network = network;
        source.adType = adType;
        // appId comes from the enum name, e.g. VUNGLE gives "vungle-app".
        source.appId = network.name().toLowerCase() + "-app";
        source.unitId = unitId;
        source.placementIdentifier = placementIdentifier;
        // Each callback appends a tagged string; onLoaded can also run a hook, which the AdColony
        // test uses to show as soon as the load ends.
        AdProvider provider = AdProviderFactory.create(activity, source, new AdListener() {
            public void onClicked() { events.add(tag + " clicked"); }
            public void onClosed() { events.add(tag + " closed"); }
            public void onImpression() { events.add(tag + " impression"); }
            public void onOpened() { events.add(tag + " opened"); }
            public void onNoLongerAvailable() { events.add(tag + " gone"); }
            public void onFailedToLoad(AdError error) { events.add(tag + " load failed " + error); }
            public void onFailedToShow(AdError error) { events.add(tag + " show failed " + error); }
            public void onRewardedVideoCompleted(Reward reward) { events.add(tag + " reward " + reward.getName() + "=" + reward.getAmount()); }
            public void onLoaded(String networkName) {
                events.add(tag + " loaded " + networkName);
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        }, new MediationInstructions(settings, null, null));
        // AdProviderFactory must return a provider for every network these tests pass.
        assertNotNull(provider);
        providers.add(provider);
        return provider;
    }

    /** Runs the main looper (where some providers post their callbacks) until count events came. */
    private void await(int count) {
        // count is a total over events, not an increase since the last call.
        Mediation.await(count + " events", () -> events.size() >= count);
    }
}
