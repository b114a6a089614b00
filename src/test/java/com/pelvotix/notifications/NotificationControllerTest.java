/*
 * Runs NotificationController against Robolectric's AlarmManager and NotificationManager shadows,
 * taken from the started game activity. Each test turns Notification objects into alarms with
 * schedule. fireAll then fires those alarms so the receiver posts them, and the test inspects what
 * was shown and which ids the controller still tracks in shared preferences. The controller built
 * by controller() feeds every native log line into logs, so a test can assert on the last error.
 * tracked() compares the tracked id set through its string form, so assertions depend on how that
 * set prints.
 */
package com.pelvotix.notifications;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import net.pelvotix.junes_journey.PelvotixUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import run.Game;

@RunWith(RobolectricTestRunner.class)
public class NotificationControllerTest {

    /**
     * Holds each log line as "debug ", "warning " or "error " plus the message, in the order
     * received; the last test reads the final entry.
     */
    private final List<String> logs = new ArrayList<>();
    private Activity game;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager shown;

    @Before
    public void startGame() throws Exception {
        // Both shadows wrap services of this activity, so they see only alarms and notifications
        // that reach those same system services.
        game = Game.start().get();
        alarms = shadowOf(game.getSystemService(AlarmManager.class));
        shown = shadowOf(game.getSystemService(NotificationManager.class));
    }

    private NotificationController controller() {
        return new NotificationController(new NotificationLogReceiver() {
            public void onReceiveNativeDebugLog(String message) { logs.add("debug " + message); }
            public void onReceiveNativeWarningLog(String message) { logs.add("warning " + message); }
            public void onReceiveNativeErrorLog(String message) { logs.add("error " + message); }
        });
    }

    /**
     * Sets the trigger time to 1,000,000 plus the id, so id 3 fires at 1,000,003 ms, which the
     * first test checks. Title and body are passed as UTF-8 bytes, and the body is "body of "
     * followed by the title.
     */
    private static Notification notification(int id, String title, String smallIcon) {
        return new Notification(id, 1_000_000L + id, title.getBytes(StandardCharsets.UTF_8),
                ("body of " + title).getBytes(StandardCharsets.UTF_8), smallIcon);
    }

    /**
     * Re-peeks after each fire and relies on fireAlarm removing the alarm it fires, or the loop
     * would never end. Idling the main looper afterwards runs the work the receiver queued;
     * without it nothing would be posted yet.
     */
    private void fireAll() {
        while (alarms.peekNextScheduledAlarm() != null) {
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calling toString on a null set would throw, so this assumes the controller has already
     * written "NotificationIdsKey_V2". An entry prints as the id followed by a comma and more
     * text, hence checks like startsWith("[3,").
     */
    private String tracked() {
        return game.getSharedPreferences("PelvotixNotificationsPrefsKey", Context.MODE_PRIVATE)
                .getStringSet("NotificationIdsKey_V2", null).toString();
    }

    @Test
    public void firedAlarmPostsTheNotificationAndItsTapOpensTheGameWithTheUserInfo() throws Exception {
        // Grants VIBRATE before scheduling, so the posted notification can be checked for the
        // pattern given below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        NotificationController controller = controller();
        // The accented character checks that the UTF-8 title bytes decode back to the same text on
        // the posted notification.
        Notification notification = notification(3, "Chapter 2 \u00e9", "icon_notification_small");
        notification.bigIcon = "icon_notification_large";
        // The pattern is comma-and-space separated and comes out as {0, 250, 100} on the posted
        // notification.
        notification.vibratePattern = "0, 250, 100";
        notification.userInfo = "{\"scene\":\"manor\"}";
        controller.schedule(notification);
        assertEquals(1_000_003L, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(tracked(), tracked().startsWith("[3,"));
        // A second notification with different userInfo shows that a tap stores the tapped
        // notification's userInfo ("manor"), not that of the latest one scheduled.
        Notification later = notification(4, "Chapter 3", "icon_notification_small");
        later.userInfo = "{\"scene\":\"garden\"}";
        controller.schedule(later);

        fireAll();
        android.app.Notification posted = shown.getNotification(3);
        assertEquals("Chapter 2 \u00e9", posted.extras.getCharSequence(android.app.Notification.EXTRA_TITLE).toString());
        assertEquals("body of Chapter 2 \u00e9", posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertEquals(game.getString(R.string.pelvotix_local_notification_channel_id), posted.getChannelId());
        assertNotNull(game.getSystemService(NotificationManager.class).getNotificationChannel(posted.getChannelId()));
        assertEquals(R.drawable.icon_notification_small, posted.getSmallIcon().getResId());
        assertNotNull(posted.getLargeIcon());
        assertArrayEquals(new long[] {0, 250, 100}, posted.vibrate);
        // Both alarms have fired and the set is now empty, so an id leaves the tracked set once
        // its notification is posted.
        assertEquals("[]", tracked());

        // Sending the content intent starts NotificationGameLauncherActivity. Building it with
        // that intent runs its startup, which finishes it and starts the game activity.
        posted.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity launcher = Robolectric.buildActivity(NotificationGameLauncherActivity.class, tap).setup().get();
        assertTrue(launcher.isFinishing());
        assertEquals(PelvotixUnityPlayerActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // consumeStoredUserInfo hands the stored value over once. After that hasStoredUserInfo is
        // false and a second consume gives an empty string.
        assertTrue(controller.hasStoredUserInfo());
        assertEquals("{\"scene\":\"manor\"}", controller.consumeStoredUserInfo());
        assertFalse(controller.hasStoredUserInfo());
        assertEquals("", controller.consumeStoredUserInfo());
    }

    @Test
    public void cancelDropsEveryAlarmOfAnIdAndClearDropsShownNotifications() {
        // an alarm set by an earlier version: no action, its id under the legacy key
        PendingIntent legacy = PendingIntent.getBroadcast(game, 7,
                new Intent(game, NotificationAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 7 gives this alarm the same request code that id 7 would have, which is
        // what lets cancelAll later remove it.
        game.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, 5L, legacy);
        // Ids "7" and "8" are stored under the old key before the controller is created, so its
        // constructor sees them.
        game.getSharedPreferences("PelvotixNotificationsPrefsKey", Context.MODE_PRIVATE).edit()
                .putStringSet("NotificationIdsKey", new HashSet<>(Arrays.asList("7", "8"))).commit();
        NotificationController controller = controller();
        // Creating the controller rewrites the tracked set: only 7 comes out, marked MIGRATED, and
        // 8 does not appear.
        assertEquals("[7,MIGRATED]", tracked());

        // Id 1 is scheduled twice, with different titles, to show that cancel removes every alarm
        // of that id.
        controller.schedule(notification(1, "a", "icon_notification_small"));
        controller.schedule(notification(1, "b", "icon_notification_small"));
        controller.schedule(notification(2, "c", "icon_notification_small"));
        controller.cancel(1);
        List<Integer> left = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's pending intent carries the notification id as its request code; this
            // includes the legacy alarm's 7.
            left.add(shadowOf(alarm.operation).getRequestCode());
        }
        // Sorted because the order of getScheduledAlarms is not relied on.
        Collections.sort(left);
        // Only id 2 and the legacy 7 remain, so cancel(1) removed both alarms for id 1 and touched
        // nothing else.
        assertEquals(Arrays.asList(2, 7), left);
        // cancelAll also removes the legacy alarm, which has no action, and it empties the tracked
        // set.
        controller.cancelAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals("[]", tracked());

        controller.schedule(notification(1, "a", "icon_notification_small"));
        controller.schedule(notification(2, "c", "icon_notification_small"));
        fireAll();
        // clear(1) removes only the shown notification with id 1; clearAll then removes the rest.
        controller.clear(1);
        assertNull(shown.getNotification(1));
        assertNotNull(shown.getNotification(2));
        controller.clearAll();
        assertEquals(0, shown.size());
    }

    @Test
    public void unknownIconNamesGiveNoIconsAndABadVibratePatternPostsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        NotificationController controller = controller();
        // Drawable names that do not resolve leave both icons unset rather than failing the post,
        // as the null checks below show.
        Notification unknownIcons = notification(4, "d", "no_such_icon");
        unknownIcons.bigIcon = "no_such_icon";
        controller.schedule(unknownIcons);
        Notification badPattern = notification(5, "e", "icon_notification_small");
        // Unlike the first test's pattern there is no space after the comma. Posting then fails
        // with NumberFormatException, nothing is shown for id 5, and an error is logged.
        badPattern.vibratePattern = "0,250";
        controller.schedule(badPattern);
        fireAll();

        // id 0: Robolectric posts it; a device's NotificationManager refuses it (logged, as below)
        android.app.Notification posted = shown.getNotification(4);
        assertNull(posted.getSmallIcon());
        assertNull(posted.getLargeIcon());
        assertNull(shown.getNotification(5));
        // The error line is the receiver's message, a newline, and then the exception, starting
        // with its class name.
        assertTrue(logs.get(logs.size() - 1).startsWith("error NotificationAlarmReceiver: Error creating notification\n"
                + NumberFormatException.class.getName()));
        // Id 5 stays tracked after its failed post, whereas successfully posted ids leave the set.
        assertTrue(tracked(), tracked().startsWith("[5,"));
    }
}
