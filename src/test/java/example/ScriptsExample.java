package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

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
import com.unity3d.player.UnityPlayer;

import net.pelvotix.junes_journey.SharedDataStorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;

import run.ErrorAnalyticsRun;
import run.Game;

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

    // ad screens and detectors
    @Test
    public void nativeSideProbes() {
        // Android creates the app's content provider first; it starts the layer (ProviderInitializer)
        Robolectric.setupContentProvider(net.pelvotix.junes_journey.SharedDataContentProvider.class);
        overlay.OverlayDetector.registerOverlayListener();
        System.out.println("biometric status: \"" + biometric.BiometricSupport.checkBiometricStatus()
                + "\", hardware: \"" + biometric.BiometricSupport.checkBiometricHardware() + "\"");
        System.out.println("manifest: " + manifest.PackageManifestDumper.getAndroidManifest());
    }
}
