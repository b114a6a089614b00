/*
 * Walks through each native plugin the way the game scripts call it, printing results instead of
 * asserting them. The areas covered are local notifications, error analytics, tracking ids,
 * storage and event recording, the browser dialog, the support SDK, ad mediation and device
 * probes. Every test starts from the game activity given by Game.start(). The mediation tests
 * reset Pam and stop their back end in finally blocks. The browser test stops its image server,
 * and the support test clears the SDK and stops its API.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.melravo.unity.browser.AndroidCookieManager;
import com.melravo.unity.browser.BrowserActivity;
import com.melravo.unity.browser.BrowserDialog;
import com.melravo.unity.browser.listeners.JavaScriptExecutionListener;
import com.melravo.unity.browser.listeners.PageNavigationListener;
import com.melravo.unity.browser.models.Rectangle;
import com.sun.net.httpserver.HttpServer;

import com.elmeren.api.SupportApi;
import com.elmeren.sdk.android.ElmerenEventListener;
import com.elmeren.sdk.android.ElmerenPlayer;
import com.elmeren.sdk.android.ElmerenSdk;
import com.elmeren.sdk.android.InitializeOptions;
import com.elmeren.sdk.android.NotificationOpenedActivity;
import com.elmeren.sdk.android.PushTokenType;
import com.elmeren.sdk.android.SupportSdkTesting;
import com.elmeren.sdk.android.SupportViewActivity;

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
import com.welberix.recordlib_android.event_tracking.UnityEventTracker;
import com.pelvotix.services.erroranalytics.facade.EAFacade;
import com.melravo.backend.MediationBackend;
import com.melravo.sdk.common.SdkFlags;
import com.melravo.sdk.mediation.Pam;
import com.melravo.sdk.unity.PamUnityPlugin;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import net.pelvotix.junes_journey.SharedDataStorageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import run.ErrorAnalyticsRun;
import server.ErrorService;

import org.json.JSONObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import run.Browser;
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
        // Plugins that message Unity go through UnityPlayer.currentActivity, so the print shows
        // whether it points at this activity.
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
        // Debug lines are dropped; warnings and errors are printed.
        NotificationController notifications = new NotificationController(new NotificationLogReceiver() {
            public void onReceiveNativeDebugLog(String message) { }
            public void onReceiveNativeWarningLog(String message) { System.out.println("warning: " + message); }
            public void onReceiveNativeErrorLog(String message) { System.out.println("error: " + message); }
        });
        // The trigger time is an hour ahead on the real clock, but the alarm is fired directly, so
        // nothing waits.
        long inAnHour = System.currentTimeMillis() + 3_600_000L;
        Notification reward = new Notification(1, inAnHour, "Daily reward \u2728".getBytes(StandardCharsets.UTF_8),
                "Your reward is waiting".getBytes(StandardCharsets.UTF_8), "icon_notification_small");
        reward.bigIcon = "icon_notification_large";
        // This userInfo is what the tap below stores and what consumeStoredUserInfo later returns.
        reward.userInfo = "reward=daily";
        notifications.schedule(reward);
        notifications.schedule(new Notification(2, inAnHour, "Energy".getBytes(StandardCharsets.UTF_8),
                "Your energy is full".getBytes(StandardCharsets.UTF_8), "icon_notification_small"));
        notifications.cancel(2);

        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        // After cancel(2) one alarm is left, the reward's, so the next fire and get(0) both refer
        // to it.
        System.out.println("alarms left after cancel(2): " + alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the looper runs the posting the fired alarm queued.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Notification shown =
                shadowOf(game.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        System.out.println("posted: " + shown.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / "
                + shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + " on " + shown.getChannelId());

        // The tap is replayed by sending the content intent and then building the launcher with
        // the intent it started; the launcher in turn starts the game activity.
        shown.contentIntent.send();
        Intent tap = shadowOf(game.getApplication()).getNextStartedActivity();
        Activity launcher = Robolectric.buildActivity(NotificationGameLauncherActivity.class, tap).setup().get();
        System.out.println("tap opens: " + shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // String concatenation runs left to right: hasStoredUserInfo is read first, the first
        // consume returns "reward=daily", and the second returns an empty string.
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
        // Clearing makes the loop below print only this test's upload.
        ErrorAnalyticsRun.service.clear();
        System.out.println("EAFacade.isInitialized: " + EAFacade.isInitialized());
        EAFacade.setSBSDeviceId("device-1");
        EAFacade.setSBSUserId("sbs-user-1");
        EAFacade.setIsInForeground(true);
        EAFacade.addBreadcrumb("level 12 started");
        EAFacade.addBreadcrumb("booster used");
        EAFacade.reportError(new IllegalStateException("scripted check failed"));
        // Uploads run in the background, so received() is read only after they finish.
        ErrorAnalyticsRun.awaitUploads();
        for (ErrorService.Upload upload : ErrorAnalyticsRun.service.received()) {
            // The body is the uploaded JSON, with name, message, breadcrumbs and deviceInfo under
            // "event".
            JSONObject event = new JSONObject(upload.body).getJSONObject("event");
            System.out.println("the error service received at " + upload.path + ": " + event.getString("name")
                    + " \"" + event.getString("message") + "\", breadcrumbs " + event.get("breadcrumbs")
                    + ", device " + event.getJSONObject("deviceInfo").getString("model"));
        }
    }

    // game services
    @Test
    public void gameServices() throws Exception {
        // Cleared so the printed list holds only the ids sent by the two calls below.
        UnityPlayer.sentMessages.clear();
        AndroidAdId.fetchAdId("Tracking");
        AndroidAppSetId.fetchAppSetId("Tracking", "OnReceivedAppSetId");
        System.out.println("ids sent to Unity: " + UnityPlayer.sentMessages);
        System.out.println("app link: " + AppLinkData.get__appLinkData()
                + ", SafeDK user id: " + new SafeDKService().GetUserId());
        // Concatenation order makes put run before get on the same key.
        System.out.println("shared data stored: " + SharedDataStorageHelper.put(game, "level", "12")
                + ", read back: " + SharedDataStorageHelper.get(game, "level"));
        // a package-private class, which JNI reaches all the same
        Method trackEvent = Class.forName("com.welberix.Analytics").getMethod("TrackEvent", HashMap.class);
        // Without setAccessible, invoking a method of a non-public class from another package
        // fails its access check.
        trackEvent.setAccessible(true);
        trackEvent.invoke(null, new HashMap<>(Map.of("event", "level_up")));
        System.out.println("the recording library received: " + UnityEventTracker.received);
    }

    // browser

    @Test
    public void browser() throws Exception {
        String page = "https://game.test/news";
        // Browser.open shows the browser over the game activity and returns the BrowserActivity;
        // the dialog is then read from a static on BrowserActivity.
        BrowserActivity activity = Browser.open((UnityPlayerActivity) game, page);
        BrowserDialog dialog = BrowserActivity.getBrowserDialog();
        WebView webView = Browser.webView();
        System.out.println("browser shown: " + dialog.isShowing() + ", loading " + dialog.getUrl());
        CountDownLatch ran = new CountDownLatch(1);
        // Both callbacks count the latch down, so the wait below ends on success or on error.
        dialog.executeJavaScript("document.title", new JavaScriptExecutionListener() {
            public void onError(String error) { System.out.println("script error: " + error); ran.countDown(); }
            public void onExecuted() { System.out.println("script executed"); ran.countDown(); }
        });
        // Robolectric does not run JavaScript, so the test itself answers the last
        // evaluateJavascript callback with a JSON string value.
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"News\""); // the page's answer
        // The await result is ignored, so if no callback runs the test just moves on after 5
        // seconds.
        ran.await(5, TimeUnit.SECONDS);
        dialog.setJavaScriptEventListener(message -> System.out.println("page posted: " + message), "unity");
        // Invokes "postMessage" on the "unity" interface as page script would, reaching the
        // listener set just above.
        Browser.callFromPage("unity", "postMessage", "{\"reward\":5}");
        dialog.setPageNavigationListener(new PageNavigationListener() {
            public boolean onPageNavigationStarted(String url) { System.out.println("navigating to " + url); return true; }
            public void onPageNavigationSuccess(String url) { System.out.println("loaded " + url); }
            public void onPageNavigationFailed(String url, int code, String why) { System.out.println("failed " + url + ": " + why); }
        });
        // The WebViewClient is driven by hand: the page starts, then fails with -2, which is
        // WebViewClient.ERROR_HOST_LOOKUP. The navigation listener prints both steps.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", page);
        dialog.setBounds(new Rectangle(10, 20, 300, 400));
        // The printed size is the WebView's layout params after setBounds, not the dialog's.
        System.out.println("bounds: " + webView.getLayoutParams().width + "x" + webView.getLayoutParams().height);
        HttpServer server = Browser.serveImage(24);
        dialog.setCloseButtonImageFromUrl(Browser.imageUrl(server));
        // awaitCloseImage waits for the image loaded from the local server; only after that is the
        // server stopped.
        System.out.println("close button image: " + Browser.awaitCloseImage().getBitmap().getWidth() + " px wide");
        server.stop(0);
        dialog.closeBrowser();
        System.out.println("closed: " + !dialog.isShowing() + ", activity finishing: " + activity.isFinishing());
        CookieManager.getInstance().setCookie(page, "session=1");
        // clearCookies targets the given page, and clearAllCookies then empties the whole store;
        // the prints show the cookie after each step.
        AndroidCookieManager.clearCookies(game, page);
        System.out.println("cookies after clearCookies: " + CookieManager.getInstance().getCookie(page));
        AndroidCookieManager.clearAllCookies(game);
        System.out.println("cookies after clearAllCookies: " + CookieManager.getInstance().getCookie(page));
    }

    // support SDK

    @Test
    public void supportSdk() throws Exception {
        // The API's settings, queued notification, message counts and interaction for player-1 are
        // all prepared before the SDK is initialised for that player.
        SupportApi api = SupportSdkTesting.start();
        api.settings.put("sendPlayerRetention", "always");
        api.queueNotification("player-1", "reply-1", "Support replied", "Tap to read it", "/resources/42");
        api.setMessageCounts("player-1", 1, 0);
        api.addSupportInteraction("player-1");
        ElmerenSdk.setEventListener(new ElmerenEventListener() {
            @Override public void onOpen() { System.out.println("support SDK: onOpen"); }
            @Override public void onClose() { System.out.println("support SDK: onClose"); }
            @Override public void onUpdateUnreadMessageCount(int count) {
                System.out.println("support SDK: unread messages " + count);
            }
        });
        // The same API host is passed both as the host and as the API domain.
        ElmerenSdk.initialize(game, SupportSdkTesting.TOKEN, api.host(), new InitializeOptions().setApiDomain(api.host()));
        ElmerenSdk.enableNotifications();
        ElmerenSdk.registerPushToken("fcm-token-1", PushTokenType.FCM);
        ElmerenSdk.setPlayer(new ElmerenPlayer().setId("player-1").setName("June"));

        ElmerenSdk.openSupport(game);
        // startedSupportView returns the controller of the support activity that openSupport
        // started; the test drives its lifecycle to destroy by hand.
        ActivityController<SupportViewActivity> helpCenter = SupportSdkTesting.startedSupportView();
        System.out.println("support SDK: help center shows " + SupportSdkTesting.shownUrl(helpCenter));
        ElmerenSdk.close();
        helpCenter.pause().stop().destroy();

        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        // The notification is posted asynchronously, so until polls until one appears before
        // get(0).
        SupportSdkTesting.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        System.out.println("support SDK: notification shown: " + shadowOf(shown).getContentTitle());
        // The tap is replayed by starting NotificationOpenedActivity with the intent saved in the
        // notification's PendingIntent; it opens a second support view.
        Robolectric.buildActivity(NotificationOpenedActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        helpCenter = SupportSdkTesting.startedSupportView();
        System.out.println("support SDK: the tap opened " + SupportSdkTesting.shownUrl(helpCenter));
        helpCenter.pause().stop().destroy();

        // The push token and retention reach the API asynchronously, so each is awaited before
        // being read.
        SupportSdkTesting.until(() -> !api.pushTokens.isEmpty());
        System.out.println("support SDK: push token at the API: " + api.pushTokens.get(0));
        ElmerenSdk.recordRetention();
        SupportSdkTesting.until(() -> !api.retention.isEmpty());
        System.out.println("support SDK: retention at the API for " + api.retention.get(0).getString("deviceId"));
        SupportSdkTesting.clear();
        api.stop();
    }

    // mediation
    @Test
    public void mediation() throws Exception {
        // The back end is set up for two networks. ScriptsListener records each callback to the
        // scripts as a string in calls, which the waits below search.
        MediationBackend backend = Mediation.backend(Mediation.TWO_NETWORKS);
        Mediation.ScriptsListener scripts = new Mediation.ScriptsListener();
        try {
            System.out.println("Pam SDK version: " + PamUnityPlugin.getPamSdkVersion());
            // The server callback data is set before init.
            PamUnityPlugin.setServerCallbackData("level=3");
            PamUnityPlugin.init(game, Mediation.APP_KEY, "player-7", 2, scripts);
            Mediation.await("ads ready", () -> PamUnityPlugin.isInterstitialReady("level_end")
                    && PamUnityPlugin.isRewardedVideoReady("extra_life"));
            PamUnityPlugin.showInterstitial("level_end");
            Mediation.await("interstitial closed", () -> scripts.calls.stream().anyMatch(c -> c.startsWith("onClosed level_end")));
            PamUnityPlugin.showRewardedVideo("extra_life");
            // The rewarded wait needs both the back end's reward callback and the scripts'
            // onClosed, which also makes rewards.get(0) below non-empty.
            Mediation.await("rewarded closed", () -> !backend.rewards.isEmpty()
                    && scripts.calls.stream().anyMatch(c -> c.startsWith("onClosed extra_life")));
            scripts.calls.forEach(call -> System.out.println("scripts got " + call));
            System.out.println("back end got " + backend.events.size() + " events and the reward callback " + backend.rewards.get(0));
        } finally {
            // The finally block resets the SDK flag, Pam's state and the back end even when a wait
            // fails, so later tests do not inherit them.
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
        // Only log messages containing " failed: " are printed, showing why a placement could not
        // load or show.
        PamUnityPlugin.registerClientLogger((level, provider, message, exception) -> {
            if (message.contains(" failed: ")) {
                System.out.println("  log: " + message);
            }
        });
        try {
            PamUnityPlugin.init(game, Mediation.APP_KEY, "player-7", 1, scripts);
            // rv_hyprmx is appended so it is shown again at the end. failShow is cleared after
            // each rv_hyprmx show, so the later show can succeed.
            List<String> shows = new ArrayList<>(SevenNetworks.PLACEMENTS);
            shows.add("rv_hyprmx");
            for (String placement : shows) {
                Mediation.await(placement, () -> PamUnityPlugin.isRewardedVideoReady(placement));
                System.out.println(placement + " ready; showing it:");
                // before marks where this placement's calls start, so only they are awaited and
                // printed.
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
            // Debug logging is turned off and the SDK, back end and networks are reset even if a
            // wait failed.
            PamUnityPlugin.setDebugLogEnabled(false);
            SdkFlags.debugMode = true;
            Pam.resetForTest();
            backend.stop();
            SevenNetworks.clear();
        }
    }

    // ad screens and detectors
    @Test
    public void nativeSideProbes() {
        // Android creates the app's content provider first; it starts the layer (ProviderInitializer)
        Robolectric.setupContentProvider(net.pelvotix.junes_journey.SharedDataContentProvider.class);
        // Each probe below is a static call made after the content provider is set up.
        overlay.OverlayDetector.registerOverlayListener();
        System.out.println("biometric status: \"" + biometric.BiometricSupport.checkBiometricStatus()
                + "\", hardware: \"" + biometric.BiometricSupport.checkBiometricHardware() + "\"");
        System.out.println("manifest: " + manifest.PackageManifestDumper.getAndroidManifest());
    }
}
