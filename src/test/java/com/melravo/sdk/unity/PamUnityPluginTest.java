/*
 * Drives the Unity-facing ad plugin under Robolectric: each test starts a game activity and a
 * two-network mediation backend, calls the plugin's static setters and init, then waits on what
 * the script listener and the backend recorded. The listener keeps every callback as a string, and
 * showCalls narrows it to the callbacks of a show so they can be compared in order. Static state
 * that a test sets or fills (the plugin singleton, the no-fill set, the click-on-show flag,
 * committed metadata) is cleared in stop, along with stopping the backend.
 */
package com.melravo.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.melravo.backend.MediationBackend;
import com.melravo.sdk.common.SdkFlags;
import com.melravo.sdk.mediation.Pam;
import com.unity3d.ads.metadata.MetaData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import run.Game;
import run.Mediation;

@RunWith(RobolectricTestRunner.class)
public class PamUnityPluginTest {
    /**
     * Created fresh in start and stopped in stop; its rewards and events lists are what the
     * assertions read back from the server side.
     */
    private MediationBackend backend;
    private Activity game;
    /**
     * Collects the plugin's callbacks as strings such as "onStatusChange level_end INTERSTITIAL
     * AVAILABLE"; JUnit builds a new test instance per test, so each test starts with an empty
     * list.
     */
    private final Mediation.ScriptsListener scripts = new Mediation.ScriptsListener();

    @Before
    public void start() throws Exception {
        SdkFlags.debugMode = true;
        backend = Mediation.backend(Mediation.TWO_NETWORKS);
        game = Game.start().get();
    }

    @After
    public void stop() {
        // Resets the plugin's static state so the next test's init starts from scratch, then
        // clears the static hooks that tests set on the ad and metadata classes.
        Pam.resetForTest();
        MobileAds.noFill.clear();
        MobileAds.clickOnShow = false;
        MetaData.committed.clear();
        backend.stop();
    }

    /**
     * Status updates are dropped so only a show's callbacks remain, which lets the tests compare
     * them as an exact ordered list.
     */
    private List<String> showCalls() {
        return scripts.calls.stream().filter(c -> !c.startsWith("onStatusChange")).collect(Collectors.toList());
    }

    @Test
    public void initLoadsBothNetworksAndShowsReachTheScriptsAndTheBackEnd() {
        List<Integer> logLevels = new CopyOnWriteArrayList<>();
        // Keeps only each log call's level; the test needs just one to arrive.
        PamUnityPlugin.registerClientLogger((level, provider, message, exception) -> logLevels.add(level));
        PamUnityPlugin.setServerCallbackData("level=3");
        PamUnityPlugin.setCustomProperty("cohort", "b");
        // Server data and the custom property are set before init, so both are expected on the
        // reward and on every event sent to the backend.
        PamUnityPlugin.init(game, Mediation.APP_KEY, "player-7", 2, scripts);

        Mediation.await("both placements available", () -> scripts.has("onStatusChange level_end INTERSTITIAL AVAILABLE")
                && scripts.has("onStatusChange extra_life REWARDED_VIDEO AVAILABLE"));
        assertTrue(PamUnityPlugin.isInterstitialReady("level_end"));
        assertTrue(PamUnityPlugin.isRewardedVideoReady("extra_life"));
        // With no under-age flag set, init commits consent as true to the Unity metadata.
        assertEquals(true, MetaData.committed.get("gdpr.consent"));

        // Makes the next show also report a click, which is why the interstitial yields four
        // calls: opened, impression, clicked, closed.
        MobileAds.clickOnShow = true;
        PamUnityPlugin.showInterstitial("level_end");
        Mediation.await("interstitial closed", () -> showCalls().size() == 4);
        assertEquals(List.of("onOpened level_end INTERSTITIAL Admob", "onImpression level_end INTERSTITIAL Admob",
                "onClicked level_end INTERSTITIAL Admob", "onClosed level_end INTERSTITIAL Admob false"), showCalls());

        // Cleared so the rewarded show's four calls are counted from zero.
        scripts.calls.clear();
        PamUnityPlugin.showRewardedVideo("extra_life");
        Mediation.await("rewarded closed", () -> showCalls().size() == 4);
        assertEquals(List.of("onOpened extra_life REWARDED_VIDEO Unity", "onImpression extra_life REWARDED_VIDEO Unity",
                "onRewardedVideoCompleted extra_life Unity", "onClosed extra_life REWARDED_VIDEO Unity true"), showCalls());

        Mediation.await("reward callback", () -> backend.rewards.size() == 1);
        Map<String, Object> reward = backend.rewards.get(0);
        // The reward carries the user id and server data given before init, the network's short
        // code and the placement.
        assertEquals(List.of("player-7", "level=3", "U", "extra_life"),
                List.of(reward.get("userId"), reward.get("data"), reward.get("network"), reward.get("placement")));
        // Event names are compared as a set because their arrival order isn't asserted.
        List<String> expected = List.of("LC", "OL", "OSC", "SC", "OO", "OI", "OIC", "OC", "ORC");
        Mediation.await("events", () -> backend.events.stream().map(e -> e.get("en")).collect(Collectors.toSet()).containsAll(expected));
        assertTrue(backend.events.stream().allMatch(e -> "b".equals(e.get("cohort")) && Mediation.APP_KEY.equals(e.get("appKey"))));
        assertFalse(logLevels.isEmpty());
    }

    @Test
    public void settingsFromTheScriptsReachTheNetworks() {
        PamUnityPlugin.setProviderTestDevice("Admob", "device-1");
        // Set before init, so the request configuration built at init carries the test device and
        // the under-age tag, and consent is committed as false.
        PamUnityPlugin.setUserUnderAgeOfConsent(game, true);
        PamUnityPlugin.init(game, Mediation.APP_KEY, "player-7", 1, scripts);
        Mediation.await("both placements available", () -> PamUnityPlugin.isInterstitialReady("level_end")
                && PamUnityPlugin.isRewardedVideoReady("extra_life"));
        RequestConfiguration admob = MobileAds.getRequestConfiguration();
        assertEquals(List.of("device-1"), admob.getTestDeviceIds());
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE, admob.getTagForUnderAgeOfConsent());
        assertEquals(false, MetaData.committed.get("gdpr.consent"));
        PamUnityPlugin.setUserUnderAgeOfConsent(game, false);
    }

    @Test
    public void showWithNothingLoadedFailsToTheScripts() {
        // Marks the admob-level-end unit as no-fill, so the interstitial never becomes ready.
        MobileAds.noFill.add("admob-level-end");
        PamUnityPlugin.init(game, Mediation.APP_KEY, "player-7", 1, scripts);
        // The second init must not throw or change the outcome checked below.
        PamUnityPlugin.init(game, Mediation.APP_KEY, "player-7", 1, scripts);
        Mediation.await("no fill reported", () -> backend.events.stream().anyMatch(e -> "OF".equals(e.get("en"))));
        assertFalse(PamUnityPlugin.isInterstitialReady("level_end"));
        PamUnityPlugin.showInterstitial("level_end");
        Mediation.await("show failed", () -> !showCalls().isEmpty());
        // With nothing loaded, the show fails straight to the scripts with UNKNOWN as the network
        // and INVALID_REQUEST as the reason.
        assertEquals(List.of("onFailedToShow level_end INTERSTITIAL UNKNOWN INVALID_REQUEST"), showCalls());
    }
}
