/*
 * Posts SDK notifications through the Android notification system and turns taps into page opens
 * via ElmerenSdk.openPage. Shared state lives in static atomic references: the last presented id
 * for duplicate checks, the last push id already reported, one notification held while
 * notifications are disabled, and one queued tap action. showNotification filters by player and
 * id, holds the notification when disabled, and otherwise posts one whose tap opens
 * NotificationOpenedActivity. handleNotificationTapped queues the tap's action and runs it through
 * handlePendingNotificationAction only when the SDK is open or the tap matches the last presented
 * id. On Android 8.0+ the channel from createNotificationChannel has to exist before posts show.
 */
package com.elmeren.sdk.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

class ElmerenNotificationManager {
    /**
     * Used both to create the channel and to build each notification on 8.0+, so both uses must
     * keep the same value.
     */
    private static final String CHANNEL_ID = "com.elmeren.sdk.support";

    /**
     * Id of the latest notification that passed the duplicate check; also used by
     * handleNotificationTapped to decide whether to run a tap at once.
     */
    private static final AtomicReference<String> lastPresentedNotificationId = new AtomicReference<>();
    /**
     * Lets handlePendingNotificationAction skip reporting a push that
     * markRemotePushNotificationHandled already recorded.
     */
    private static final AtomicReference<String> lastHandledRemotePushNotificationId = new AtomicReference<>();
    /**
     * Only one is held; a newer notification that arrives while disabled replaces the older one.
     */
    private static final AtomicReference<ElmerenNotification> pendingNotification = new AtomicReference<>();
    /**
     * A single queued tap action; a later tap overwrites an earlier one that has not run yet.
     */
    private static final AtomicReference<ElmerenNotification> pendingActionNotification = new AtomicReference<>();

    public ElmerenNotificationManager() {}

    public static void createNotificationChannel(Context context) {
        // Channels don't exist below Android 8.0, so nothing is created there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID, 
                "Support", 
                NotificationManager.IMPORTANCE_HIGH
            );
            channel.setDescription("Support notifications");
            
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Uses the host app's icon; any exception while looking it up falls back to a system drawable.
     */
    private static int getAppIconResourceId(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return applicationInfo.icon;
        } catch (Exception e) {
            ElmerenSdk.logError("Failed to get app icon, using fallback icon", e);
            // Fallback to system default
            return android.R.drawable.ic_dialog_info;
        }
    }

    /**
     * The action must not be null, since its path is read directly.
     */
    public static void handleNotificationAction(Context context, OpenPageNotificationAction action, ElmerenConfig elmerenConfig) {
        ElmerenSdk.openPage(context, action.path, elmerenConfig);
    }

    public static void handleNotificationTapped(Context context, ElmerenNotification notification) {
        // The id is read before queueing, and the action is queued even when it will not run now;
        // it then stays pending for a later handlePendingNotificationAction call.
        final String lastPresentedId = lastPresentedNotificationId.get();
        final boolean actionWasQueued = queuePendingNotificationAction(notification);

        // Example: last presented id "a", a tap for "b" while the SDK is closed returns here with
        // "b"'s action still queued.
        if (!ElmerenSdk.isSdkOpen && !Objects.equals(lastPresentedId, notification.id)) {
            return;
        }

        if (actionWasQueued) {
            handlePendingNotificationAction(context, null);
        }
    }

    /**
     * Returns true only after the action runs. For a different player the action stays queued and
     * can run once the resolved player matches.
     */
    public static boolean handlePendingNotificationAction(Context context, ElmerenConfig elmerenConfig) {
        ElmerenNotification notification = pendingActionNotification.get();
        
        if (notification == null || notification.action == null) {
            ElmerenSdk.logDebug("No pending notification action to handle");
            return false;
        }

        if (!isNotificationForCurrentPlayer(notification)) {
            return false;
        }

        OpenPageNotificationAction action = notification.action;
        String lastHandledPushId = lastHandledRemotePushNotificationId.get();
        // Reports the push unless markRemotePushNotificationHandled already recorded this id.
        if (!Objects.equals(notification.id, lastHandledPushId)) {
            ElmerenSdk.handleRemotePushNotification(notification);
        }

        handleNotificationAction(context, action, elmerenConfig);
        // compareAndSet clears the queue only if no newer tap replaced it while this one ran.
        pendingActionNotification.compareAndSet(notification, null);
        return true;
    }

    /**
     * Returns true if there's a pending notification action waiting to be executed.
     */
    public static boolean hasPendingNotificationAction() {
        return pendingActionNotification.get() != null;
    }

    /**
     * A null notification or one without playerId matches anyone; otherwise the resolved player id
     * must be equal, so a null resolved id never matches a set playerId.
     */
    public static boolean isNotificationForCurrentPlayer(ElmerenNotification notification) {
        if (notification == null) {
            return true;
        }
        String notificationPlayerId = notification.playerId;
        if (notificationPlayerId == null) {
            return true;
        }
        String currentResolvedPlayerId = ElmerenSdk.resolvedPlayerId;
        if (currentResolvedPlayerId != null && currentResolvedPlayerId.equals(notificationPlayerId)) {
            return true;
        }
        ElmerenSdk.logDebug("Notification is for a different player");
        return false;
    }

    /**
     * A null notification is ignored.
     */
    public static void markRemotePushNotificationHandled(ElmerenNotification notification) {
        if (notification != null) {
            lastHandledRemotePushNotificationId.set(notification.id);
        }
    }

    /**
     * When there is no action, any earlier queued action is left as it was.
     */
    private static boolean queuePendingNotificationAction(ElmerenNotification notification) {
        if (notification == null || notification.action == null) {
            ElmerenSdk.logDebug("No notification action to queue");
            return false;
        }
        pendingActionNotification.set(notification);
        return true;
    }

    public static void resetPendingNotificationAction() {
        pendingActionNotification.set(null);
    }

    /**
     * Shows a notification to the user if permissions are granted.
     * While SDK notifications are turned off, this method will store the latest notification in memory to show it when notifications are turned on.
     * If there is a duplicate notification, it will be skipped to prevent showing the same notification multiple times.
     */
    public static void showNotification(Context context, ElmerenNotification notification) {
        if (notification == null) {
            ElmerenSdk.logWarning("Notification is null, cannot handle notification");
            return;
        }

        if (!isNotificationForCurrentPlayer(notification)) {
            return;
        }

        // Ensure that there is only ever one notification shown for a notification id
        final String lastNotificationId = lastPresentedNotificationId.getAndSet(notification.id);
        if (Objects.equals(lastNotificationId, notification.id)) {
            ElmerenSdk.logDebug("Duplicate notification received, skipping");
            return;
        }

        if (!ElmerenSdk.notificationsEnabled) {
            ElmerenSdk.logInfo("Notifications are disabled, adding notification to pending notifications");
            pendingNotification.set(notification);
            // Not presented yet, so the id is not kept as the last presented one.
            lastPresentedNotificationId.set(lastNotificationId);
            return;
        }

        // From here on the id stays recorded even when nothing is posted, so a repeat of the same
        // id is skipped.
        if (context == null) {
            ElmerenSdk.logWarning("Context is null, cannot show notification");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ElmerenSdk.logWarning("Notification permission not granted, cannot show notification");
                return;
            }
        }

        // Create intent for when notification is tapped
        Intent intent = new Intent(context, NotificationOpenedActivity.class);
        intent.setAction("com.elmeren.sdk.android.OPEN_NOTIFICATION");
        intent.putExtra("id", notification.id);
        intent.putExtra("source", "elmeren");

        // playerId and the boxed counts are added only when present.
        if (notification.playerId != null) {
            intent.putExtra("playerId", notification.playerId);
        }
        
        intent.putExtra("title", notification.title);
        intent.putExtra("body", notification.body);
        
        // Add notification data
        if (notification.action != null) {
            intent.putExtra("action", notification.action.toJsonString());
        }
        if (notification.unreadMessageCount != null) {
            intent.putExtra("unreadMessageCount", notification.unreadMessageCount);
        }
        if (notification.unansweredMessageCount != null) {
            intent.putExtra("unansweredMessageCount", notification.unansweredMessageCount);
        }
        if (notification.sentAtMs != null) {
            intent.putExtra("sentAtMs", notification.sentAtMs);
        }

        // Request code and notification id are derived from the current time
        int requestCode = (int) System.currentTimeMillis();

        // FLAG_IMMUTABLE gives the explicit mutability flag Android 12+ requires.
        PendingIntent pendingIntent = PendingIntent.getActivity(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        // Create and show notification
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(context, CHANNEL_ID);
            // On Android 8.0+, use timeout to auto-dismiss after specified time
            int timeoutSeconds = (notification.closeAfterSeconds != null) ? notification.closeAfterSeconds : 10;
            builder.setTimeoutAfter(timeoutSeconds * 1000L); // Convert to milliseconds
        } else {
            builder = new Notification.Builder(context);
            // Note: Notification.Builder doesn't support timeout on older versions
            // The notification will stay visible until user interacts with it
        }
        
        // setPriority only matters below 8.0, where there is no channel importance; setAutoCancel
        // removes the notification when tapped.
        builder.setSmallIcon(getAppIconResourceId(context))
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(Notification.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // The same requestCode doubles as the notification id.
            notificationManager.notify(requestCode, builder.build());
        }
    }
    
    /**
     * Shows a pending notification to the user if there is one.
     */
    public static void showPendingNotification(Context context) {
        // Context is checked before taking the held notification, so a null context leaves it
        // pending.
        if (context == null) {
            ElmerenSdk.logWarning("Context is null, cannot show notification");
            return;
        }
        // getAndSet clears the slot so it is shown at most once per take; if notifications are
        // still disabled, showNotification stores it back.
        ElmerenNotification notification = pendingNotification.getAndSet(null);
        if (notification == null) {
            ElmerenSdk.logDebug("No pending notification to show");
            return;
        }
        // Re-enters the duplicate check; the id was not recorded while it was pending.
        showNotification(context, notification);
    }
}
