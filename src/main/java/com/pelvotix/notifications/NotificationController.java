/*
 * Entry point, bound to the current Unity activity, that schedules, cancels and clears local
 * notifications and reads the user info left by a tapped notification. To schedule, it wraps the
 * Notification in a broadcast PendingIntent for NotificationAlarmReceiver, hands that to
 * AlarmManager, and records the id with a per-schedule uuid in NotificationTracker. To cancel, it
 * rebuilds equal PendingIntents from those tracked pairs so AlarmManager can match and drop them.
 * Construction first migrates ids stored under the legacy key, then installs the handler that
 * forwards Logger output to the NotificationLogReceiver.
 */
package com.pelvotix.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class NotificationController {
    private final Activity currentActivity;
    private final NotificationLogReceiver notificationLogReceiver;
    private final NotificationTracker notificationTracker;
    private final NotificationUserInfoStore notificationUserInfoStore;

    public NotificationController(NotificationLogReceiver notificationLogReceiver) {
        this.notificationLogReceiver = notificationLogReceiver;
        // UnityPlayer.currentActivity must be set when this runs; the tracker, the store and every
        // later call use that activity as their Context.
        this.currentActivity = UnityPlayer.currentActivity;
        this.notificationTracker = new NotificationTracker(currentActivity);
        this.notificationUserInfoStore = new NotificationUserInfoStore(currentActivity);
        // Migration runs before the log handler below is installed, so its messages reach only the
        // Android log.
        MigrateLegacyNotifications();

        // Logger keeps a single static handler, so this replaces any handler installed by an
        // earlier controller.
        Logger.logEventHandler = new Logger.LogEventHandler() {
            @Override
            public void handleLog(LogLevel logLevel, String message) {
                switch (logLevel) {
                    case Debug:
                        notificationLogReceiver.onReceiveNativeDebugLog(message);
                        break;

                    case Warning:
                        notificationLogReceiver.onReceiveNativeWarningLog(message);
                        break;

                    case Error:
                        notificationLogReceiver.onReceiveNativeErrorLog(message);
                        break;

                }
            }
        };
    }

    private void MigrateLegacyNotifications() {
        Set<String> legacyNotificationIds = notificationTracker.getAllLegacyIds();
        if (legacyNotificationIds == null) {
            return;
        }

        Intent intent = new Intent(currentActivity, NotificationAlarmReceiver.class);

        for (String stringId : legacyNotificationIds) {

            int id = Integer.valueOf(stringId);

            // We use no UUID to create a fake alarm intent, so we add a FLAG_NO_CREATE
            PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity, id, intent, PendingIntent.FLAG_NO_CREATE);
            if (pendingIntent != null) {
                Logger.log(LogLevel.Debug, "NotificationController: Migrating id:" + stringId);
                notificationTracker.add(id, "MIGRATED");
            }
        }
        // The legacy key is dropped even for ids with no pending alarm, so a later construction
        // finds it absent and returns early.
        notificationTracker.removeAllLegacyIds();
    }

    public void schedule(Notification notification) {
        Intent intent = new Intent(currentActivity, NotificationAlarmReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("notification", notification);
        intent.putExtra("bundle", bundle);

        String uuid = Integer.toHexString(System.identityHashCode(notification));
        intent.setAction(uuid);// Cross-instance cancellations, we need to set unique actions in the intents, so we use the notification object id as uuid

        // PendingIntent identity compares the request code and the intent's action but not its
        // extras. Each uuid therefore gives a separate alarm even when an id repeats, and
        // FLAG_UPDATE_CURRENT refreshes the extras if the same pair is scheduled again.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity, notification.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
        // fireDate is wall-clock milliseconds since the epoch, and RTC_WAKEUP wakes the device
        // when that time arrives.
        alarmManager.set(AlarmManager.RTC_WAKEUP, notification.fireDate, pendingIntent);

        notificationTracker.add(notification.id, uuid);

        Logger.log(LogLevel.Debug, "NotificationController: Notification scheduled in " + new Date(notification.fireDate).toString());
    }

    public void cancel(int id) {
        for (String uuid : notificationTracker.GetStoredUuids(id)) {
            AlarmManager alarmManager = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(currentActivity, NotificationAlarmReceiver.class);

            if (!uuid.equals("MIGRATED")) {
                intent.setAction(uuid);
            }
            // Rebuilds an intent equal to the scheduled one, with no action for MIGRATED entries,
            // so AlarmManager.cancel matches the pending alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmManager.cancel(pendingIntent);
            // Removes every tracker entry for this id, not just the current uuid; the loop keeps
            // iterating over its own list returned earlier.
            notificationTracker.remove(id);
            Logger.log(LogLevel.Debug, "NotificationController: Canceled notification with id: " + id);
        }
    }

    public void cancelAll() {
        AlarmManager alarmManager = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(currentActivity, NotificationAlarmReceiver.class);

        Map<String, ArrayList<String>> allNotifications = notificationTracker.getAll();
        for (Map.Entry<String, ArrayList<String>> notification : allNotifications.entrySet()) {

            int id = Integer.valueOf(notification.getKey());
            ArrayList<String> uuids = notification.getValue();
            for (String uuid : uuids) {
                if (!uuid.equals("MIGRATED")) {
                    intent.setAction(uuid);// Cross-instance cancellations
                } else {
                    // The same Intent object is reused on every pass, so the action must be reset
                    // here or the previous uuid would remain.
                    intent.setAction(null); // Migrated alarms were scheduled without an action
                }

                PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                alarmManager.cancel(pendingIntent);
                Logger.log(LogLevel.Debug, "NotificationController: Canceled notification with id: " + id + " and uuid: " + uuid);
            }
        }
        notificationTracker.removeAll();

        Logger.log(LogLevel.Debug, "NotificationController: Done cancelling all notifications. ");
    }

    public void clear(int id) {
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // cancel(id) matches only notifications posted without a tag, which is the receiver's
        // untagged notify path.
        notificationManager.cancel(id);
    }

    public void clearAll() {
        NotificationManager notificationManager = (NotificationManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * A tapped notification with no userInfo stores an empty string, and that still counts as
     * stored info here.
     */
    public boolean hasStoredUserInfo() {
        boolean hasUserInfo = notificationUserInfoStore.hasUserInfo();
        Logger.log(LogLevel.Debug, "NotificationController: Has stored user info: " + String.valueOf(hasUserInfo));
        return hasUserInfo;
    }

    public String consumeStoredUserInfo() {
        return notificationUserInfoStore.consumeUserInfo();
    }
}
