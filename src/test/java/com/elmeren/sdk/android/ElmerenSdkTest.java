/*
 * Robolectric tests of the support SDK, driven only through its static API against a local API
 * that is started before each test and stopped after it. Each test initializes the SDK with the
 * shared token and the API's host, and records listener callbacks in events. It then waits with
 * until() for background work, or idles the main looper for work posted there. The tests cover
 * settings storage, metadata built from the player, signed token, tags and fields, the help-center
 * screen, polled and pushed notifications, push-token upload, retention, a logout during a poll,
 * settings retries, and a player set before initialize.
 */
package com.elmeren.sdk.android;

import static com.elmeren.sdk.android.SupportSdkTesting.TOKEN;
import static com.elmeren.sdk.android.SupportSdkTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.elmeren.api.SupportApi;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import run.Game;

/** The support SDK's jobs, through its static API against the stand-in API. */
@RunWith(RobolectricTestRunner.class)
public class ElmerenSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so callbacks on other threads can append while the test reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private SupportApi api;

    @Before
    public void startApi() throws Exception {
        api = SupportSdkTesting.start();
    }

    /**
     * Runs after every test, failed ones included, so the next test starts with its own API.
     */
    @After
    public void stopApi() {
        SupportSdkTesting.clear();
        api.stop();
    }

    private void initialize() {
        // Both the host argument and the API domain point at the local API.
        ElmerenSdk.initialize(app, TOKEN, api.host(), new InitializeOptions().setApiDomain(api.host()));
        ElmerenSdk.setEventListener(new ElmerenEventListener() {
            @Override public void onOpen() { events.add("open"); }
            @Override public void onClose() { events.add("close"); }
            @Override public void onUpdateUnreadMessageCount(int count) { events.add("unread " + count); }
            // Seconds are divided by ten, so a token expiring in 125 s is logged as "expires 12",
            // and it still is if a few seconds pass first (120 to 129 all give 12).
            @Override public void onUpdateSignedMetadataTokenExpiration(int secs) { events.add("expires " + secs / 10); }
        });
    }

    /**
     * Three dot-separated parts in the shape of a JWT. The middle part is the payload JSON in
     * URL-safe base64, with no padding or line breaks.
     */
    private static String jwt(JSONObject payload) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return "e30." + Base64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    @Test
    public void initializeStoresTheSettingsAndTheSignedPlayerWinsInTheMetadata() throws Exception {
        JSONObject red = new JSONObject().put("r", 255).put("g", 0).put("b", 16);
        // breadcrumbsMaxItemCount of 2 limits the buffer checked below, so of a, b and c only two
        // remain.
        api.settings.put("sendPushToken", "always").put("breadcrumbsMaxItemCount", 2).put("branding",
                new JSONObject().put("colors", new JSONObject().put("accent", red)).put("statusBarStyle", "light"));
        initialize();
        PersistedConfig config = new PersistedConfig(app);
        // Settings arrive off the test thread, so the test waits until the status bar style is
        // stored before reading the rest.
        until(() -> config.getStatusBarStyle().equals("light"));
        assertEquals("always", config.getString("sendPushToken", null));
        // r=255, g=0, b=16 is stored as the opaque ARGB color 0xFFFF0010: alpha FF, then FF, 00,
        // 10.
        assertEquals(0xFFFF0010, config.getColor("accentColor", 0));
        ElmerenSdk.addBreadcrumbs(List.of("a", "b", "c"));
        assertEquals(2, new JSONArray(ElmerenSdk.getBreadcrumbsJson(ElmerenSdk.currentTimeMs())).length());

        ElmerenSdk.setPlayer(new ElmerenPlayer().setId("p1").setName("June"));
        // exp is 125 seconds from now, in Unix seconds.
        long exp = System.currentTimeMillis() / 1000 + 125;
        ElmerenSdk.setSignedMetadataToken(jwt(new JSONObject().put("exp", exp)
                .put("metadata", new JSONObject().put("player", new JSONObject().put("id", "p2")))));
        // The signed token's player id p2 wins over the unsigned p1 set just before, both in
        // memory and in the persisted last logged-in id.
        assertEquals("p2", ElmerenSdk.resolvedPlayerId);
        assertEquals("p2", config.getString("lastLoggedInPlayerId", null));
        // So far the listener has heard only the expiration.
        assertEquals(List.of("expires 12"), events);

        ElmerenSdk.addTag("vip");
        ElmerenSdk.addField("level", 12);
        ElmerenSdk.setYoungPlayer(true);
        // A field in the passed config overrides the added one, so level 12 becomes 13.
        JSONObject metadata = ElmerenSdk.getMetadata(new ElmerenConfig().setFields(Map.of("level", 13)));
        JSONObject unsigned = metadata.getJSONObject("unsigned");
        assertEquals("June", unsigned.getJSONObject("player").getString("name"));
        assertEquals("vip", unsigned.getJSONArray("tags").getString(0));
        JSONObject fields = unsigned.getJSONObject("fields");
        assertEquals(13, fields.getInt("level"));
        // With the young-player flag set, _privacyMode is true and no _carrier field is present.
        assertTrue(fields.getBoolean("_privacyMode"));
        assertFalse(fields.has("_carrier"));
        // The signed part sits next to the unsigned one.
        assertTrue(metadata.has("signed"));
    }

    @Test
    public void theHelpCenterScreenShowsThePageSwitchesPagesAndTellsTheSdkWhenItGoes() throws Exception {
        initialize();
        // A running game activity to open the support screen from.
        Activity game = Game.start().get();
        ElmerenSdk.openSupport(game);
        ActivityController<SupportViewActivity> screen = SupportSdkTesting.startedSupportView();
        assertEquals("https://" + api.host() + "/help-center", SupportSdkTesting.shownUrl(screen));
        assertTrue(ElmerenSdk.isSdkOpen);

        // Opening a resource while the screen is shown loads the new page in the same screen, so
        // no activity is started.
        ElmerenSdk.openResource(game, "42");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://" + api.host() + "/resources/42", SupportSdkTesting.shownUrl(screen));
        assertNull(shadowOf(app).getNextStartedActivity());

        // close finishes the screen, but isSdkOpen turns false only after the screen is destroyed
        // and the looper has run.
        ElmerenSdk.close();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ElmerenSdk.isSdkOpen);
        assertNull(ElmerenSdk.supportActivity.get());
        // Exactly one open and one close, in that order.
        assertEquals(List.of("open", "close"), events);
    }

    @Test
    public void aPollShowsTheQueuedNotificationAndItsTapOpensItsPage() throws Exception {
        // A notification queued for p1 with a title, a body and a page path, plus one unread
        // message.
        api.queueNotification("p1", "n-poll", "Support replied", "Tap to read", "/resources/7");
        api.setMessageCounts("p1", 1, 0);
        initialize();
        ElmerenSdk.enableNotifications();
        ElmerenSdk.setPlayer(new ElmerenPlayer().setId("p1"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Polling happens off the test thread, so the test waits until a notification is posted.
        until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Support replied", shadowOf(shown).getContentTitle());
        assertEquals(1, ElmerenSdk.getUnreadMessageCount());
        assertTrue(events.contains("unread 1"));

        // The tap intent starts NotificationOpenedActivity. It must first start the support screen
        // with the page path, and then the app's launch activity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(NotificationOpenedActivity.class, tap).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SupportViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("/resources/7", page.getStringExtra("com.elmeren.sdk.SUPPORT_PATH"));
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void aPushTokenGoesOnceTheDeviceHasTalkedToSupportAndRemotePushesAreShown() throws Exception {
        // Marks p1 as having talked to support, which the test name gives as the condition for
        // sending the token.
        api.addSupportInteraction("p1");
        // The token is registered before initialize and must still be sent after it.
        ElmerenSdk.registerPushToken("fcm-1", PushTokenType.FCM);
        initialize();
        ElmerenSdk.setPlayer(new ElmerenPlayer().setId("p1"));
        until(() -> !api.pushTokens.isEmpty());
        JSONObject sent = api.pushTokens.get(0);
        assertEquals("fcm-1", sent.getString("pushToken"));
        assertEquals("fcm", sent.getString("provider"));
        // The provider goes out in lower case, and the player goes out as the unsigned id.
        assertEquals("p1", sent.getString("unsignedPlayerId"));

        ElmerenSdk.enableNotifications();
        Map<String, String> push = new HashMap<>(Map.of("source", "elmeren", "id", "n-push", "title", "Hi",
                "body", "New reply", "unreadMessageCount", "3", "unansweredMessageCount", "0", "sentAtMs", "" + System.currentTimeMillis()));
        // A map without the source key is not taken as the SDK's own notification.
        assertFalse(ElmerenSdk.isElmerenNotification(Map.of("id", "x", "title", "t", "body", "b")));
        ElmerenSdk.handleNotification(false, push);
        shadowOf(Looper.getMainLooper()).idle();
        // The push's unreadMessageCount of "3" becomes the count the SDK reports.
        assertEquals(3, ElmerenSdk.getUnreadMessageCount());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals("New reply", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }

    @Test
    public void retentionIsRecordedOnceTheSessionHasLastedTheSetTime() throws Exception {
        // Retention is always sent, after recordRetentionAfterSecs of 10.
        api.settings.put("sendPlayerRetention", "always").put("recordRetentionAfterSecs", 10);
        initialize();
        ElmerenSdk.setPlayer(new ElmerenPlayer().setId("p1"));
        until(() -> !api.retention.isEmpty());
        JSONObject sent = api.retention.get(0);
        // The record carries the SDK's device id and the unsigned player inside its metadata.
        assertEquals(ElmerenSdk.deviceId, sent.getString("deviceId"));
        assertEquals("p1", sent.getJSONObject("metadata").getJSONObject("unsigned").getJSONObject("player").getString("id"));
    }

    @Test
    public void aPollAnsweredAfterTheLogoutLeavesTheResetStateAlone() throws Exception {
        api.setMessageCounts("p1", 5, 0);
        initialize();
        synchronized (api) { // the API holds its answer until the player has logged out
            ElmerenSdk.setPlayer(new ElmerenPlayer().setId("p1"));
            until(() -> !api.polls.isEmpty());
            ElmerenSdk.setPlayer(null);
        }
        // The held answer of five unread messages arrives after the logout; the sleep and the idle
        // let it and anything it posts finish.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // The late answer is dropped: unread stays 0 and no next poll time is stored.
        assertEquals(0, ElmerenSdk.getUnreadMessageCount());
        assertNull(new PersistedConfig(app).getMaybeDouble("eventPollerNextPollAt"));
    }

    @Test
    public void aFailedSettingsFetchIsRetriedOnlyBackInTheForeground() throws Exception {
        // A token the API does not accept makes the settings fetch fail, which the SDK logs once
        // per attempt.
        ElmerenSdk.initialize(app, "other-token", api.host(), new InitializeOptions().setApiDomain(api.host()));
        until(() -> settingsFailures() == 1);
        Thread.sleep(100);
        // In the background, 70 seconds of main-looper time pass without a second attempt.
        ElmerenSdk.setIsInForeground(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        Thread.sleep(1000);
        assertEquals(1, settingsFailures());

        // Back in the foreground the fetch is tried again, which logs a second failure.
        ElmerenSdk.setIsInForeground(true);
        until(() -> settingsFailures() >= 2);
    }

    private static long settingsFailures() {
        // Counts the SDK's log lines that report a failed settings fetch.
        return ShadowLog.getLogsForTag("ElmerenSdk").stream()
                .filter(log -> log.msg.startsWith("Error getting SDK settings")).count();
    }

    @Test
    public void aPlayerSetBeforeInitializeIsPolledForAndTracked() throws Exception {
        // The player is set before initialize, and the first poll must still carry its id.
        ElmerenSdk.setPlayer(new ElmerenPlayer().setId("early"));
        initialize();
        // Stored straight into the config, so retention is enabled without a settings fetch.
        new PersistedConfig(app).storeString("sendPlayerRetention", "always");
        ElmerenSdk.recordRetention();
        until(() -> !api.polls.isEmpty() && !api.retention.isEmpty());
        assertEquals("early", api.polls.get(0).getString("unsignedPlayerId"));
    }
}
