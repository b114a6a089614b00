/*
 * Helpers for mediation runs. backend starts a MediationBackend, stores an instructions JSON for
 * APP_KEY, and points the SDK at it through the InstructionsProvider URL system property. await
 * runs the main looper until an asynchronous result shows up, and ScriptsListener records each
 * plugin callback as a string that tests look up with has. TWO_NETWORKS is an instructions
 * document with one interstitial and one rewarded placement. The SDK finds the back end only
 * through that property, so backend has to be called before anything makes the SDK fetch its
 * instructions.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.melravo.backend.MediationBackend;
import com.melravo.sdk.mediation.InstructionsProvider;
import com.melravo.sdk.unity.PamUnityPluginListener;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The mediation back end stand-in and the scripts' listener, for the mediation's runs. */
public class Mediation {
    /**
     * The key the instructions are stored under in backend; the SDK gets them only when it asks
     * with this same key.
     */
    public static final String APP_KEY = "app-key-1";

    /** An Admob interstitial placement "level_end" and a Unity Ads rewarded placement "extra_life". */
    public static final String TWO_NETWORKS = """
            {"miVersion": "1", "mediationSettings": {}, "eventsUrl": "{url}/events", "rewards": {"callbackUrl": "{url}/rewards"},
             "isRewardServerCallbackEnabled": true,
             "interstitial": {"sources": {"a1": {"network": "ADMOB", "adType": "INTERSTITIAL", "unitId": "admob-level-end"}},
                              "rules": [{"groupId": "g-int", "sections": {"TOP": ["a1"]}}]},
             "rewarded": {"sources": {"u1": {"network": "UNITY", "adType": "REWARDED_VIDEO", "unitId": "rewardedVideo", "appId": "game-1"}},
                          "rules": [{"groupId": "g-rv", "sections": {"TOP": ["u1"]}}]},
             "placements": [{"placementName": "level_end", "adType": "INTERSTITIAL", "isPreload": true},
                            {"placementName": "extra_life", "adType": "REWARDED_VIDEO", "isPreload": true}]}
            """;

    /** Starts a back end that serves the instructions for APP_KEY, and points the SDK at it. */
    public static MediationBackend backend(String instructions) throws IOException {
        // Each call starts a new back end and sets the property again, so the most recent call
        // decides which back end the SDK reaches.
        MediationBackend backend = new MediationBackend();
        backend.setInstructions(APP_KEY, instructions);
        // System properties belong to the whole JVM, so this URL stays in effect for later tests
        // until another backend call replaces it.
        System.setProperty(InstructionsProvider.URL_PROPERTY, backend.url());
        return backend;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) {
        // The 10 000 ms deadline is checked only after the condition fails, so a condition that
        // already holds returns at once without idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Idling runs main-thread tasks that have been posted, such as listener callbacks. The
            // 20 ms sleep after it gives background work time to post more before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure, so the wait cannot end early and let
                // the test go on as if the condition held.
                throw new AssertionError(e);
            }
        }
    }

    /** The scripts' listener: keeps each call, without the mediation (request) id. */
    public static class ScriptsListener implements PamUnityPluginListener {
        /**
         * A CopyOnWriteArrayList lets callbacks add entries while the test thread reads the list
         * in has or in an await condition.
         */
        public final List<String> calls = new CopyOnWriteArrayList<>();

        /**
         * Matches one whole recorded string, so a check must give every field in order with single
         * spaces; for example, onStatusChange("extra_life", "REWARDED_VIDEO", S, id) is kept as
         * "onStatusChange extra_life REWARDED_VIDEO S".
         */
        public boolean has(String call) {
            return calls.contains(call);
        }

        @Override
        public void onClicked(String placementName, String adType, String networkName, String mediationId) {
            calls.add("onClicked " + placementName + " " + adType + " " + networkName);
        }

        @Override
        public void onClosed(String placementName, String adType, String networkName, String mediationId, boolean completed) {
            // completed is added as "true" or "false", so tests can tell a close after completion
            // from any other close.
            calls.add("onClosed " + placementName + " " + adType + " " + networkName + " " + completed);
        }

        @Override
        public void onFailedToShow(String placementName, String adType, String networkName, String mediationId, String reason) {
            calls.add("onFailedToShow " + placementName + " " + adType + " " + networkName + " " + reason);
        }

        @Override
        public void onImpression(String placementName, String adType, String networkName, String mediationId) {
            calls.add("onImpression " + placementName + " " + adType + " " + networkName);
        }

        @Override
        public void onOpened(String placementName, String adType, String networkName, String mediationId) {
            calls.add("onOpened " + placementName + " " + adType + " " + networkName);
        }

        @Override
        public void onRewardedVideoCompleted(String placementName, String networkName, String mediationId) {
            // This callback gets no adType, so its string holds only the placement and network
            // names.
            calls.add("onRewardedVideoCompleted " + placementName + " " + networkName);
        }

        @Override
        public void onStatusChange(String placementName, String adType, String state, String mediationId) {
            calls.add("onStatusChange " + placementName + " " + adType + " " + state);
        }
    }
}
