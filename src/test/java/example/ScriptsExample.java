package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.hyprmx.android.sdk.core.HyprMX;
import com.pelvotix.notifications.Notification;
import com.pelvotix.notifications.NotificationController;
import com.pelvotix.notifications.NotificationGameLauncherActivity;
import com.pelvotix.notifications.NotificationLogReceiver;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.pelvotix.safedk.SafeDKService;
import com.pelvotix.sdk.AppLinkData;
import com.pelvotix.tracking.AndroidAdId;
import com.pelvotix.tracking.AndroidAppSetId;
import com.pelvotix.services.erroranalytics.facade.EAFacade;
import com.melravo.backend.MediationBackend;
import com.melravo.sdk.common.SdkFlags;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.unity.PamUnityPlugin;
import com.unity3d.player.UnityPlayer;

import net.pelvotix.junes_journey.SharedDataStorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import run.ErrorAnalyticsRun;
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
    @Test
    public void localNotifications() throws Exception {
        NotificationController notifications = new NotificationController(new NotificationLogReceiver() {
            public void onReceiveNativeDebugLog(String message) { }
            public void onReceiveNativeWarningLog(String message) { System.out.println("warning: " + message); }
            public void onReceiveNativeErrorLog(String message) { System.out.println("error: " + message); }
        });
        long inAnHour = System.currentTimeMillis() + 3_600_000L;
        Notification reward = new Notification(1, inAnHour, "Daily reward \u2728".getBytes(StandardCharsets.UTF_8),
                "Your reward is waiting".getBytes(StandardCharsets.UTF_8), "icon_notification_small");
        reward.bigIcon = "icon_notification_large";
        reward.userInfo = "reward=daily";
        notifications.schedule(reward);
        notifications.schedule(new Notification(2, inAnHour, "Energy".getBytes(StandardCharsets.UTF_8),
                "Your energy is full".getBytes(StandardCharsets.UTF_8), "icon_notification_small"));
        notifications.cancel(2);

        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        System.out.println("alarms left after cancel(2): " + alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Notification shown =
                shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        System.out.println("posted: " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / "
                + shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + " on " + shown.getChannelId());

        shown.contentIntent.send();
        Intent tap = shadowOf(game.getApplication()).getNextStartedActivity();
        Activity launcher = Robolectric.buildActivity(NotificationGameLauncherActivity.class, tap).setup().get();
        System.out.println("tap opens: " + shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        System.out.println("hasStoredUserInfo: " + notifications.hasStoredUserInfo()
                + ", consumed: " + notifications.consumeStoredUserInfo()
                + ", then: '" + notifications.consumeStoredUserInfo() + "'");
    }

    // error analytics

    @Test
    public void errorAnalytics() throws Exception {
        // EAFacade.initErrorAnalytics(activity, apiKey, gameUserId, version, technicalVersion, bundleId),
        // uploading to the stand-in error service
        ErrorAnalyticsRun.init(game);
        ErrorAnalyticsRun.service.clear();
        System.out.println("EAFacade.isInitialized: " + EAFacade.isInitialized());
        EAFacade.setSBSDeviceId("device-1");
        EAFacade.setSBSUserId("sbs-user-1");
        EAFacade.setIsInForeground(true);
        EAFacade.addBreadcrumb("level 12 started");
        EAFacade.addBreadcrumb("booster used");
        EAFacade.reportError(new IllegalStateException("scripted check failed"));
        ErrorAnalyticsRun.awaitUploads();
        System.out.println("the error service received: " + ErrorAnalyticsRun.service.received());
    }

    // game services
    @Test
    public void gameServices() throws Exception {
        UnityPlayer.sentMessages.clear();
        AndroidAdId.fetchAdId("Tracking");
        AndroidAppSetId.fetchAppSetId("Tracking", "OnReceivedAppSetId");
        System.out.println("ids sent to Unity: " + UnityPlayer.sentMessages);
        System.out.println("app link: " + AppLinkData.get__appLinkData()
                + ", SafeDK user id: " + new SafeDKService().GetUserId());
        System.out.println("shared data stored: " + SharedDataStorageHelper.put(game, "level", "12")
                + ", read back: " + SharedDataStorageHelper.get(game, "level"));
        // a package-private class, which JNI reaches all the same
        Method trackEvent = Class.forName("com.welberix.Analytics").getMethod("TrackEvent", HashMap.class);
        trackEvent.setAccessible(true);
        trackEvent.invoke(null, new HashMap<>(Map.of("event", "level_up")));
    }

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
