package example;

import android.app.Activity;

import com.hyprmx.android.sdk.core.HyprMX;
import com.melravo.backend.MediationBackend;
import com.melravo.sdk.common.SdkFlags;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.unity.PamUnityPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import run.Game;
import run.Mediation;
import run.SevenNetworks;

/**
 * The game scripts' part, as the README's example command runs it: the game activity is started
 * through the manifest, then each plugin API is called as the C# scripts call it through JNI.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptsExample {

    private Activity game;

    @Before
    public void startGame() throws Exception {
        game = Game.start().get();
        System.out.println("game started: " + game.getClass().getName()
                + ", UnityPlayer.currentActivity set: " + (UnityPlayer.currentActivity == game));
    }

    @Test
    public void gameRuns() {
        System.out.println("the game's activity is resumed: " + !game.isFinishing());
    }

    // local notifications

    // error analytics

    // game services

    // browser

    // support SDK

    // mediation
    @Test
    public void mediation() throws Exception {
        MediationBackend backend = Mediation.backend(Mediation.TWO_NETWORKS);
        Mediation.ScriptsListener scripts = new Mediation.ScriptsListener();
        try {
            System.out.println("Pam SDK version: " + PamUnityPlugin.getPamSdkVersion());
            PamUnityPlugin.setServerCallbackData("level=3");
            PamUnityPlugin.init(game, Mediation.APP_KEY, "player-7", 2, scripts);
            Mediation.await("ads ready", () -> PamUnityPlugin.isInterstitialReady("level_end")
                    && PamUnityPlugin.isRewardedVideoReady("extra_life"));
            PamUnityPlugin.showInterstitial("level_end");
            Mediation.await("interstitial closed", () -> scripts.calls.stream().anyMatch(c -> c.startsWith("onClosed level_end")));
            PamUnityPlugin.showRewardedVideo("extra_life");
            Mediation.await("rewarded closed", () -> !backend.rewards.isEmpty()
                    && scripts.calls.stream().anyMatch(c -> c.startsWith("onClosed extra_life")));
            scripts.calls.forEach(call -> System.out.println("scripts got " + call));
            System.out.println("back end got " + backend.events.size() + " events and the reward callback " + backend.rewards.get(0));
        } finally {
            SdkFlags.debugMode = true;
            Pam.resetForTest();
            backend.stop();
        }
    }

    /** Seven more networks, a rewarded placement each: Meta's first unit gets no fill, HyprMX's first show fails. */
    @Test
    public void sevenMoreAdNetworks() throws Exception {
        MediationBackend backend = Mediation.backend(SevenNetworks.INSTRUCTIONS);
        SevenNetworks.setUp();
        HyprMX.failShow.add("hx-rv");
        Mediation.ScriptsListener scripts = new Mediation.ScriptsListener();
        PamUnityPlugin.setDebugLogEnabled(true);
        PamUnityPlugin.registerClientLogger((level, provider, message, exception) -> {
            if (message.contains(" failed: ")) {
                System.out.println("  log: " + message);
            }
        });
        try {
            PamUnityPlugin.init(game, Mediation.APP_KEY, "player-7", 1, scripts);
            List<String> shows = new ArrayList<>(SevenNetworks.PLACEMENTS);
            shows.add("rv_hyprmx");
            for (String placement : shows) {
                Mediation.await(placement, () -> PamUnityPlugin.isRewardedVideoReady(placement));
                System.out.println(placement + " ready; showing it:");
                int before = scripts.calls.size();
                PamUnityPlugin.showRewardedVideo(placement);
                Mediation.await(placement + " shown", () -> scripts.calls.stream().skip(before)
                        .anyMatch(call -> call.startsWith("onClosed") || call.startsWith("onFailedToShow")));
                scripts.calls.stream().skip(before).forEach(call -> System.out.println("  " + call));
                if (placement.equals("rv_hyprmx")) {
                    HyprMX.failShow.clear();
                }
            }
        } finally {
            PamUnityPlugin.setDebugLogEnabled(false);
            SdkFlags.debugMode = true;
            Pam.resetForTest();
            backend.stop();
            SevenNetworks.clear();
        }
    }

    // ad screens and detectors
}
