/*
 * Exercises AdUnitsManager against the back end from Mediation.backend without the plugin in
 * between. Each test writes its instructions as JSON, starts the manager with a recording
 * AdsListener, then waits on its callbacks, the unit states from its toString, or the back end's
 * events. The cases are waterfall order after a no-fill, daily caps, ad expiry, refreshed
 * instructions replacing the units, an auction winner, a destroyed provider ignoring late
 * callbacks, and the round trip of network short ids. @After clears the static hooks and sets the
 * tests touch, so nothing carries over to the next test.
 */
package com.melravo.sdk.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.gson.Gson;
import com.melravo.backend.MediationBackend;
import com.melravo.sdk.common.SdkFlags;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import run.Mediation;

@RunWith(RobolectricTestRunner.class)
public class AdUnitsManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Copy-on-write, so the test can stream the list while callbacks append to it from other
     * threads.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final AdUnitsManager manager = new AdUnitsManager();
    private MediationBackend backend;

    /** Records each call with its arguments, leaving out the request id. */
    private static <T> T recorder(Class<T> type, List<String> into) {
        // A dynamic proxy turns each interface call into a line such as "onClosed level_end
        // INTERSTITIAL Admob false".
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Methods without parameters get null args, hence the empty list.
            List<Object> kept = new ArrayList<>(args == null ? List.of() : Arrays.asList(args));
            if (type == AdsListener.class) {
                // The ternary yields an int, so List.remove(int) drops by position: the request id
                // sits at index 3, except in onRewardedVideoCompleted where it is at 2; e.g.
                // onClosed's five arguments record as four.
                kept.remove(method.getName().equals("onRewardedVideoCompleted") ? 2 : 3);
            }
            // trim drops the trailing space a call with no kept arguments would leave, so it
            // records just its name.
            into.add((method.getName() + " " + kept.stream().map(String::valueOf).collect(Collectors.joining(" "))).trim());
            // Returning null suits the void callback methods recorded here.
            return null;
        }));
    }

    private static String interstitials(String settings, String sources, String sections, String placement) {
        // The four slots are filled in order: the mediationSettings JSON, the interstitial
        // sources, the rule's sections, and text appended to the level_end placement, which must
        // start with a comma when not empty.
        return """
                {"mediationSettings": %s, "eventsUrl": "{url}/events",
                 "interstitial": {"sources": {%s}, "rules": [{"groupId": "g1", "sections": {%s}}]},
                 "rewarded": {"sources": {}, "rules": []},
                 "placements": [{"placementName": "level_end", "adType": "INTERSTITIAL", "isPreload": true%s}]}
                """.formatted(settings, sources, sections, placement);
    }

    private static String admob(int n, String extra) {
        // admob(2, "") gives source "a2" with unitId "unit-2"; extra goes inside the object, so it
        // starts with a comma.
        return "\"a%d\": {\"network\": \"ADMOB\", \"adType\": \"INTERSTITIAL\", \"unitId\": \"unit-%d\"%s}".formatted(n, n, extra);
    }

    private void start(String instructions) throws Exception {
        SdkFlags.debugMode = true;
        backend = Mediation.backend(instructions);
        // The app key is set before init; it matches the key under which setInstructions later
        // replaces the back end's instructions.
        InstructionsProvider.getInstance().setAppKey(Mediation.APP_KEY);
        manager.init(activity, recorder(AdsListener.class, calls));
    }

    @After
    public void stop() {
        // Clears the debugger hook, the manager's units and the no-fill set that tests fill, so
        // the next test starts empty.
        Pam.adsStateDebugger = null;
        manager.resetForTest();
        MobileAds.noFill.clear();
        // backend stays null in tests that never call start.
        if (backend != null) {
            backend.stop();
        }
    }

    private String units() {
        // toString reads the units while SDK threads may change them; a RuntimeException from that
        // race counts as no match, so the await just polls again.
        try {
            return manager.toString();
        } catch (RuntimeException concurrentChange) {
            return "";
        }
    }

    private List<String> stateChanges() {
        return calls.stream().filter(c -> c.startsWith("onStateChanged")).collect(Collectors.toList());
    }

    @Test
    public void waterfallLoadsInOrderAndANoFillMovesItOn() throws Exception {
        // unit-1 is listed as no-fill, so the first load in TOP fails.
        MobileAds.noFill.add("unit-1");
        List<String> logged = new CopyOnWriteArrayList<>();
        Pam.adsStateDebugger = (unitId, state) -> logged.add(unitId + " " + state);
        // TOP holds a1 then a2, BOTTOM holds a3, and the placement gets loadPolicy ONE; the
        // expected result is unit-1 NO_FILL, then unit-2 LOADED, with unit-3 left NOT_LOADED.
        start(interstitials("{}", admob(1, "") + "," + admob(2, "") + "," + admob(3, ""),
                "\"TOP\": [\"a1\", \"a2\"], \"BOTTOM\": [\"a3\"]", ", \"loadPolicy\": \"ONE\""));
        Mediation.await("second unit loaded", () -> units().equals("AdUnitsManager{unit-1->NO_FILL,unit-2->LOADED,unit-3->NOT_LOADED}"));
        Mediation.await("available", () -> calls.contains("onStateChanged level_end INTERSTITIAL AVAILABLE"));
        assertTrue(manager.canShow("level_end", AdType.INTERSTITIAL));
        // canShow is false for a placement the instructions do not name.
        assertFalse(manager.canShow("unknown placement", AdType.INTERSTITIAL));
        // The debugger saw unit-2 pass through LOADING to LOADED after unit-1's no-fill.
        assertTrue(logged.containsAll(List.of("unit-1 NO_FILL", "unit-2 LOADING", "unit-2 LOADED")));
    }

    @Test
    public void eachNetworksShortIdMapsBack() {
        for (AdNetworkType network : AdNetworkType.values()) {
            assertEquals(network, AdNetworkType.fromShortId(network.getShortId()));
        }
    }

    @Test
    public void aCappedUnitIsNotLoadedAgainAfterItsDailyImpressions() throws Exception {
        // a1 has a dailyCap of 1, so one shown impression puts it over its cap.
        start(interstitials("{}", admob(1, ", \"dailyCap\": 1"), "\"TOP\": [\"a1\"]", ""));
        Mediation.await("available", () -> manager.canShow("level_end", AdType.INTERSTITIAL));
        manager.requestShow("level_end", AdType.INTERSTITIAL);
        Mediation.await("closed", () -> calls.contains("onClosed level_end INTERSTITIAL Admob false"));
        // Reaching the cap shows up at the back end as an event with en OF and re OVER_CAP.
        Mediation.await("over cap", () -> backend.events.stream().anyMatch(e -> "OF".equals(e.get("en")) && "OVER_CAP".equals(e.get("re"))));
        assertFalse(manager.canShow("level_end", AdType.INTERSTITIAL));
        // Apart from state changes, the one show produced exactly opened, impression and closed,
        // the last with false.
        assertEquals(List.of("onOpened level_end INTERSTITIAL Admob", "onImpression level_end INTERSTITIAL Admob",
                "onClosed level_end INTERSTITIAL Admob false"),
                calls.stream().filter(c -> !c.startsWith("onStateChanged")).collect(Collectors.toList()));
    }

    @Test
    public void aLoadedAdExpiresAndIsLoadedAgain() throws Exception {
        // adExpirationTimeByNetwork gives 1000 under key A, and the test expects the loaded ad to
        // expire and load again.
        start(interstitials("{\"adExpirationTimeByNetwork\": {\"A\": 1000}}", admob(1, ""), "\"TOP\": [\"a1\"]", ""));
        Mediation.await("expired and reloaded", () -> stateChanges().size() >= 3);
        assertEquals(List.of("onStateChanged level_end INTERSTITIAL AVAILABLE", "onStateChanged level_end INTERSTITIAL UNAVAILABLE",
                "onStateChanged level_end INTERSTITIAL AVAILABLE"), stateChanges().subList(0, 3));
    }

    @Test
    public void changedInstructionsReplaceTheUnits() throws Exception {
        // A minimum refresh interval of 0 lets the manager pick up changed instructions without
        // waiting; a no-fill reload waits 1 second.
        String settings = "{\"minimumTimeBetweenInstructionsRefreshMills\": 0, \"minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds\": 1}";
        start(interstitials(settings, admob(1, ""), "\"TOP\": [\"a1\"]", ""));
        Mediation.await("first unit loaded", () -> units().equals("AdUnitsManager{unit-1->LOADED}"));
        // After the refresh, the exact toString shows that unit-2 replaced unit-1 rather than
        // joining it.
        backend.setInstructions(Mediation.APP_KEY, interstitials(settings, admob(2, ""), "\"TOP\": [\"a2\"]", ""));
        Mediation.await("second unit loaded", () -> units().equals("AdUnitsManager{unit-2->LOADED}"));
    }

    @Test
    public void lateCallbacksOfADestroyedProviderGoNowhere() throws Exception {
        // Builds one provider straight from the parsed instructions, without the manager.
        MediationInstructions instructions = new Gson().fromJson(interstitials("{}", admob(1, ""), "\"TOP\": [\"a1\"]", ""), MediationInstructions.class);
        List<String> unitCalls = new CopyOnWriteArrayList<>();
        AdProvider provider = AdProviderFactory.create(activity, instructions.getInterstitial().getSources().get("a1"),
                recorder(AdListener.class, unitCalls), instructions);
        // A null markup makes this a plain waterfall load.
        provider.load(activity, null);
        Mediation.await("loaded", () -> unitCalls.equals(List.of("onLoaded ADMOB")));
        // The AdMob interstitial provider is itself the InterstitialAdLoadCallback, so after
        // destroy the test feeds it a late load result and calls showAd; neither may reach the
        // listener.
        provider.destroy();
        ((InterstitialAdLoadCallback) provider).onAdLoaded(null);
        provider.showAd(activity);
        // Only the first onLoaded arrived.
        assertEquals(List.of("onLoaded ADMOB"), unitCalls);
    }

    @Test
    public void anAuctionWinnerIsLoadedAndTheResultIsReported() throws Exception {
        // The instructions use a MOCK auction client with u1 as the only rewarded auction source.
        String instructions = """
                {"mediationSettings": {"minimumTimeBetweenInstructionsRefreshMills": 0,
                                       "minimumTimeToWaitBeforeTryingToReloadANoFillAdSeconds": 1}, "eventsUrl": "{url}/events",
                 "auction": {"auctionClientType": "MOCK", "rewardedSources": ["u1"]},
                 "interstitial": {"sources": {}, "rules": []},
                 "rewarded": {"sources": {"u1": {"network": "UNITY", "adType": "REWARDED_VIDEO", "unitId": "rewardedVideo",
                                                 "appId": "game-1", "adUnitType": "AUCTION"}},
                              "rules": [{"groupId": "g2", "sections": {"MIDDLE": ["u1"]}}]},
                 "placements": [{"placementName": "extra_life", "adType": "REWARDED_VIDEO", "isPreload": true}]}
                """;
        start(instructions);
        Mediation.await("winner available", () -> calls.contains("onStateChanged extra_life REWARDED_VIDEO AVAILABLE"));
        // The AR event must carry UNITY under AN0 and 9.99 under AB0.
        Mediation.await("auction event", () -> backend.events.stream().anyMatch(e -> "AR".equals(e.get("en"))
                && "UNITY".equals(e.get("AN0")) && Double.valueOf(9.99).equals(e.get("AB0"))));
        // new instructions keep the auction unit: the next auction's winner is loaded again
        backend.setInstructions(Mediation.APP_KEY, instructions.replace("g2", "g3"));
        // Three state changes are expected: the first winner's AVAILABLE, UNAVAILABLE when the
        // refresh drops it, then AVAILABLE for the next winner.
        Mediation.await("winner available again", () -> stateChanges().size() >= 3);
        assertEquals(List.of("onStateChanged extra_life REWARDED_VIDEO AVAILABLE", "onStateChanged extra_life REWARDED_VIDEO UNAVAILABLE",
                "onStateChanged extra_life REWARDED_VIDEO AVAILABLE"), stateChanges().subList(0, 3));
    }
}
