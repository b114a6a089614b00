/*
 * Runs when a scheduled alarm fires. It reads the Notification from the intent's bundle, builds
 * and posts a system notification from it, then drops the matching entry from NotificationTracker
 * so the alarm no longer counts as pending. Tapping the posted notification opens
 * NotificationGameLauncherActivity with the same bundle. The record's icon, sound and vibration
 * strings are mapped onto app resources or platform defaults. An exception anywhere is logged as
 * an error; if it happens before notify, nothing is posted.
 */
package com.pelvotix.notifications;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class NotificationAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getBundleExtra("bundle");

            // The bundle and its "notification" entry are written by
            // NotificationController.schedule; if either is missing, this throws and lands in the
            // catch below.
            Notification notification = (Notification) bundle.getSerializable("notification");
            Logger.log(LogLevel.Debug, "NotificationAlarmReceiver: onReceive " + notification.title);
            NotificationCompat.Builder notificationCompatBuilder = CreateBuilderForNotification(notification, context);

            // Add intent to launch the game from the notification - 1/2
            Intent intentToLaunchGame = new Intent(context, NotificationGameLauncherActivity.class);
            intentToLaunchGame.putExtra("bundle", bundle);
            // The notification's id as the request code gives each notification its own content
            // PendingIntent, so a tap hands on that notification's bundle.
            PendingIntent contentIntent = PendingIntent.getActivity(context, notification.id, intentToLaunchGame, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationCompatBuilder.setContentIntent(contentIntent); // Add intent to launch the game from the notification - 2/2

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels are required from Android 8.0 (API 26); creating one whose id already
            // exists is allowed, so this runs on every fire before posting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String notificationChannelId = context.getString(R.string.pelvotix_local_notification_channel_id);
                NotificationChannel notificationChannel = new NotificationChannel(
                        notificationChannelId,
                        "com.pelvotix.notifications.Channel",
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            if (notification.tag != null) {
                // With a tag, the (tag, id) pair identifies the notification, so clearing it needs
                // the same tag; without one, the id alone is the key and a repost with the same id
                // replaces the earlier one.
                notificationManager.notify(notification.tag, notification.id, notificationCompatBuilder.build());
            } else {
                notificationManager.notify(notification.id, notificationCompatBuilder.build());
            }

            // Remove completed notification (single fire)
            NotificationTracker notificationTracker = new NotificationTracker(context);
            // schedule sets the action to the uuid it recorded in the tracker, so this uuid
            // removes exactly that "id,uuid" entry.
            String uuid = intent.getAction();
            if (uuid != null) {// New notification
                notificationTracker.remove(notification.id, uuid);
            } else { // Scheduled in a previous version
                Logger.log(LogLevel.Debug, "NotificationAlarmReceiver: removing migrated notification: " + notification.id);
                // Legacy alarms carry no action, and the migration recorded them under the marker
                // uuid MIGRATED.
                notificationTracker.remove(notification.id, "MIGRATED");
            }
        } catch (Exception e) {
            Logger.log(LogLevel.Error, "NotificationAlarmReceiver: Error creating notification", e);
        }
    }

    /**
     * Resource names are looked up in the app's own package when the alarm fires; getIdentifier
     * returns 0 when no resource has that name.
     */
    private NotificationCompat.Builder CreateBuilderForNotification(Notification notification, Context context) {
        Resources resources = context.getResources();
        int smallIcon = resources.getIdentifier(notification.smallIcon, "drawable", context.getPackageName());
        NotificationCompat.Builder notificationCompatBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Different API with notification channel
            String notificationChannelId = context.getString(R.string.pelvotix_local_notification_channel_id);
            // On API 26 and later the notification only shows if this channel id matches the
            // channel created in onReceive.
            notificationCompatBuilder = new NotificationCompat.Builder(context, notificationChannelId);
        } else {
            // Old API without notification channel
            notificationCompatBuilder = new NotificationCompat.Builder(context);
        }

        notificationCompatBuilder.setSmallIcon(smallIcon)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setWhen(notification.fireDate)
                .setAutoCancel(true);

        // Big Icon
        if (notification.bigIcon != null && !notification.bigIcon.isEmpty()) {
            int bigIconId = resources.getIdentifier(notification.bigIcon, "drawable", context.getPackageName());
            notificationCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, bigIconId));
        }

        // Number
        if (notification.number > 0) {
            notificationCompatBuilder.setNumber(notification.number);
        }

        // Vibration
        if (hasVibratePermission(context)) { // Only set vibration and light defaults if there is permission to vibrate
            if (notification.vibratePattern != null) {
                // Numbers must be separated by a comma and a space: "0, 250, 500" gives {0, 250,
                // 500} milliseconds. "0,250" stays one piece that parseLong rejects, so the
                // exception reaches onReceive's catch and nothing is posted.
                String[] vibrate = notification.vibratePattern.split(", ");
                long[] longVibrate = new long[vibrate.length];
                for (int i = 0; i < vibrate.length; i++) {
                    longVibrate[i] = Long.parseLong(vibrate[i]);
                }
                notificationCompatBuilder.setVibrate(longVibrate); // Vibration pattern
                // DEFAULT_VIBRATE is left out so the default vibration does not replace the custom
                // pattern set just above.
                notificationCompatBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS); // Just lights
            } else {
                notificationCompatBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS); // Vibrate and lights in default mode
            }
        }

        if (notification.sound != null && !notification.sound.isEmpty()) {
            int soundRes = resources.getIdentifier(notification.sound, "raw", context.getPackageName());
            notificationCompatBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundRes));
        } else { // Play default notification sound if notification.sound is null or empty string
            Uri defaultSoundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            notificationCompatBuilder.setSound(defaultSoundUri);
        }

        // Ticker
        if (notification.tickerText != null && !notification.tickerText.isEmpty()) {
            notificationCompatBuilder.setTicker(notification.tickerText);
        }

        return notificationCompatBuilder;
    }

    private boolean hasVibratePermission(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED);
    }
}
