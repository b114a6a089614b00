package com.elmeren.sdk.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElmerenSdk {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long SIGNED_METADATA_TOKEN_EXPIRATION_UPDATE_INTERVAL_MS = 60_000;
    private static final long MESSAGE_COUNTS_MAX_PUSH_AGE_MS = 15 * 60 * 1000;

    public enum LogLevel {
        DEBUG,
        INFO,
        WARNING,
        ERROR
    }

    public static class BreadcrumbEntry {
        final String message;
        final long timestampMs;
        final int byteSize;

        public BreadcrumbEntry(String message, long timestampMs, int byteSize) {
            this.message = message;
            this.timestampMs = timestampMs;
            this.byteSize = byteSize;
        }
    }

    static boolean initialized = false;
    static Context appContext = null;

    static String token = null;
    static String domain = null;
    static String deviceId = null;
    static String sdkApiDomain = null;

    static String signedMetadataToken = null;
    static String signedMetadataTokenPlayerId = null;
    static Double signedMetadataTokenExpiresAtSeconds = null;
    static String resolvedPlayerId = null;
    /**
     * Re-posts itself every 60 s while a token is set and the app is in the foreground. It stops
     * when the token has no usable exp.
     */
    private static final Runnable signedMetadataTokenExpirationUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            if (signedMetadataToken == null || signedMetadataToken.isEmpty() || !isInForeground) {
                return;
            }
            if (notifyEventListenerOnUpdateSignedMetadataTokenExpiration()) {
                MAIN.postDelayed(this, SIGNED_METADATA_TOKEN_EXPIRATION_UPDATE_INTERVAL_MS);
            }
        }
    };
    static ElmerenPlayer player = null;
    static Set<String> tags = new HashSet<>();
    static Map<String, Object> fields = new HashMap<>();
    static Map<String, Object> builtinFields = new HashMap<>();

    private static final Object BREADCRUMBS_LOCK = new Object();
    private static final ArrayDeque<BreadcrumbEntry> breadcrumbs = new ArrayDeque<>();
    private static int currentBreadcrumbBytes = 0;

    static boolean isInForeground = true;
    static boolean isLoggedIn = false;
    static boolean isSdkOpen = false;

    static int unreadMessageCount = 0;
    static int unansweredMessageCount = 0;
    private static long messageCountsUpdatedAtMs = 0;
    static boolean notificationsEnabled = false;
    static boolean youngPlayer = false;
    static boolean privacyMode = false;
    static String language = null;
    static String pushToken = null;
    static String pushTokenType = null;
    static Integer orientation = null;

    private static boolean isMonitoringNetwork = false;
    private static String networkType = null;
    private static ConnectivityManager connectivityManager = null;
    private static ConnectivityManager.NetworkCallback networkCallback = null;
    static boolean loggingEnabled = false;

    // "external services"
    static ElmerenEventListener eventListener = null;
    static SdkSettingsFetcher settingsFetcher = null;
    static EventPoller eventPoller = null;
    static RetentionTracker retentionTracker = null;
    static PushTokenSender pushTokenSender = null;

    // singleton support view management
    static AtomicReference<WeakReference<SupportViewActivity>> supportActivity = new AtomicReference<>();
    private static final AtomicReference<SupportViewConfiguration> pendingSupportViewConfiguration =
        new AtomicReference<>();

    /**
     * Adds a breadcrumb to the list of breadcrumbs associated with an incoming conversation.
     *
     * @param crumb (String): A breadcrumb entry
     */
    public static void addBreadcrumb(String crumb) {
        long nowMs = currentTimeMs();
        synchronized (BREADCRUMBS_LOCK) {
            // All breadcrumbs added in one call share one timestamp. Pruning runs after the add,
            // so a new crumb over the byte limit may be dropped immediately.
            addBreadcrumbLocked(crumb, nowMs);
            pruneBreadcrumbsLocked(nowMs);
        }
    }

    private static void addBreadcrumbLocked(String crumb, long timestampMs) {
        // Size is counted in UTF-8 bytes, not chars. For example, "é" counts as 2 bytes toward the
        // byte limit.
        int byteSize = crumb.getBytes(StandardCharsets.UTF_8).length;
        BreadcrumbEntry entry = new BreadcrumbEntry(crumb, timestampMs, byteSize);
        breadcrumbs.addLast(entry);
        currentBreadcrumbBytes += byteSize;
    }

    /**
     * Adds multiple breadcrumbs to the list of breadcrumbs associated with an incoming conversation.
     *
     * @param crumbs (List<String>): The breadcrumb entries
     */
    public static void addBreadcrumbs(List<String> crumbs) {
        long nowMs = currentTimeMs();
        synchronized (BREADCRUMBS_LOCK) {
            for (String crumb : crumbs) {
                addBreadcrumbLocked(crumb, nowMs);
            }
            pruneBreadcrumbsLocked(nowMs);
        }
    }

    /**
     * Adds a custom field for use in the support chat and contact form.
     *
     * @param key (String): The field name
     * @param value (Object): The value for the field
     */
    public static void addField(String key, Object value) {
        fields.put(key, value);
    }

    /**
     * Adds custom fields for use in the support chat and contact form.
     *
     * @param fields (Map<String, Object>): The custom fields
     */
    public static void addFields(Map<String, Object> fields) {
        ElmerenSdk.fields.putAll(fields);
    }

    /**
     * Adds a tag which can be used with Conversation Rules for categorising conversations and determining where they get routed.
     *
     * @param tag (String): A tag
     */
    public static void addTag(String tag) {
        tags.add(tag);
    }

    /**
     * Adds tags which can be used with Conversation Rules for categorising conversations and determining where they get routed.
     *
     * @param tags (Set<String>): Tags
     */
    public static void addTags(Set<String> tags) {
        ElmerenSdk.tags.addAll(tags);
    }

    private static void checkIsLoggedIn() {
        boolean changed = false;
        boolean wasLoggedIn = isLoggedIn;
        String previousResolvedPlayerId = ElmerenSdk.resolvedPlayerId;
        // The signed-token player id takes precedence over the explicit player id; see
        // getResolvedPlayerId.
        String newResolvedPlayerId = getResolvedPlayerId();
        ElmerenSdk.resolvedPlayerId = newResolvedPlayerId;
        if (wasLoggedIn &&
                ElmerenSdk.resolvedPlayerId != null &&
                !ElmerenSdk.resolvedPlayerId.equals(previousResolvedPlayerId)) {
            changed = true;
        }

        boolean nowLoggedIn = ElmerenSdk.resolvedPlayerId != null;

        // When a logged-in player's resolved id switches to a different non-null id, this is
        // treated as a logout followed by a login. onLogout nulls resolvedPlayerId, so it is
        // restored before onLogin, which stores it as the last logged-in player.
        if (changed) {
            onLogout();
            ElmerenSdk.resolvedPlayerId = newResolvedPlayerId;
            onLogin();
        } else if (nowLoggedIn && !wasLoggedIn) {
            onLogin();
        } else if (!nowLoggedIn && wasLoggedIn) {
            onLogout();
        }
    }

    /**
     * Clears all breadcrumbs from the conversation.
     */
    public static void clearBreadcrumbs() {
        synchronized (BREADCRUMBS_LOCK) {
            breadcrumbs.clear();
            currentBreadcrumbBytes = 0;
        }
    }

    /**
     * Closes the SDK if it was previously opened through the openPage, or openSupport methods.
     */
    public static void close() {
        WeakReference<SupportViewActivity> supportActivityRef = supportActivity.get();
        SupportViewActivity activity = supportActivityRef == null ? null : supportActivityRef.get();
        // When the activity was already collected, only the stale weak reference is cleared.
        // finish runs on the activity's UI thread.
        if (activity == null) {
            if (supportActivityRef != null) {
                supportActivityRef.clear();
            }
            return;
        }

        activity.runOnUiThread(() -> {
            try {
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } catch (Throwable error) {
                logError("Failed to finish support activity while closing SDK", error);
            }
        });
    }

    public static long currentTimeMs() {
        return System.currentTimeMillis();
    }

    /**
     * Inserts "sdk" after the first label. For example, "help.example.com" becomes
     * "help.sdk.example.com". A domain without a dot gives null, which makes initialize return
     * early.
     */
    private static String deriveSdkApiDomain(String domain) {
        if (domain == null || !domain.contains(".")) {
            return null;
        }

        String[] parts = domain.split("\\.");
        StringBuilder builder = new StringBuilder(parts[0]).append(".sdk");
        for (int i = 1; i < parts.length; i++) {
            builder.append(".").append(parts[i]);
        }
        return builder.toString();
    }

    /**
     * Disables logging, overriding any previous calls to enableLogging.
     */
    public static void disableLogging() {
        loggingEnabled = false;
    }

    /**
     * Disables notifications, overriding any previous calls to enableNotifications.
     */
    public static void disableNotifications() {
        notificationsEnabled = false;
    }

    /**
     * Enables logging.
     */
    public static void enableLogging() {
        loggingEnabled = true;
    }

    /**
     * Enables notifications.
     */
    public static void enableNotifications() {
        boolean wasEnabled = notificationsEnabled;
        notificationsEnabled = true;
        // The pending notification is shown only on a false-to-true transition, not on repeated
        // calls.
        if (!wasEnabled) {
            onEnableNotifications();
        }
    }

    /**
     * Expired entries are pruned before serialising. Each entry becomes [message, timestampMs].
     * Null is returned rather than "[]" when nothing remains.
     */
    public static String getBreadcrumbsJson(long nowMs) {
        JSONArray array = new JSONArray();
        synchronized (BREADCRUMBS_LOCK) {
            pruneBreadcrumbsLocked(nowMs);
            for (BreadcrumbEntry entry : breadcrumbs) {
                JSONArray item = new JSONArray();
                item.put(entry.message);
                item.put(entry.timestampMs);
                array.put(item);
            }
        }
        return array.length() > 0 ? array.toString() : null;
    }

    /**
     * Returns any custom fields that have been set previously.
     *
     * @return (Map<String, Object>): The custom fields
     */
    public static Map<String, Object> getFields() {
        return new HashMap<>(fields);
    }

    public static boolean getIsInForeground() {
        return isInForeground;
    }

    public static String getLanguage() {
        return language;
    }

    public static JSONObject getMetadata(ElmerenConfig config) {
        JSONObject metadata = new JSONObject();

        // merge in config tags and fields if they are provided
        Set<String> tagsToUse = new HashSet<>(tags);
        // Config tags and fields add to the global ones for this call only. Config fields override
        // global fields with the same key.
        if (config != null && config.getTags() != null) {
            tagsToUse.addAll(config.getTags());
        }
        Map<String, Object> fieldsToUse = new HashMap<>(fields);
        if (config != null && config.getFields() != null) {
            fieldsToUse.putAll(config.getFields());
        }
        // override with builtin fields
        fieldsToUse.putAll(builtinFields);

        try {
            if (signedMetadataToken != null) {
                metadata.put("signed", signedMetadataToken);
            }

            JSONObject unsigned = new JSONObject();
            if (player != null) {
                JSONObject p = new JSONObject();
                p.put("id", player.getId());
                p.put("email", player.getEmail());
                p.put("name", player.getName());
                p.put("tier", player.getTier());
                unsigned.put("player", p);
            }

            JSONArray tagsArray = new JSONArray();
            for (String tag : tagsToUse) {
                tagsArray.put(tag);
            }
            unsigned.put("tags", tagsArray);

            JSONObject fieldsObj = new JSONObject(fieldsToUse);
            // metadata fields
            fieldsObj.put("_platform", "android");
            fieldsObj.put("_sdkVersion", getSdkVersion());
            fieldsObj.put("_androidApiVersion", DeviceInfo.getAndroidApiVersion());
            String model = DeviceInfo.getModel();
            if (model != null) fieldsObj.put("_model", model);
            String os = DeviceInfo.getOsVersion();
            if (os != null) fieldsObj.put("_osVersion", os);
            String appVersion = DeviceInfo.getAppVersion(appContext);
            if (appVersion != null) fieldsObj.put("_appVersion", appVersion);
            String buildNumber = DeviceInfo.getBuildNumber(appContext);
            if (buildNumber != null) fieldsObj.put("_buildNumber", buildNumber);
            String battery = DeviceInfo.getBatteryState(appContext);
            if (battery != null) fieldsObj.put("_batteryState", battery);
            String carrier = DeviceInfo.getCarrier(appContext);
            // Carrier is omitted in privacy mode and for young players.
            if (carrier != null && !privacyMode && !youngPlayer) fieldsObj.put("_carrier", carrier);
            Long totalMemory = DeviceInfo.getTotalMemory(appContext);
            if (totalMemory != null) fieldsObj.put("_totalMemory", totalMemory);
            StorageInfo storage = DeviceInfo.getStorageInfo();
            if (storage != null) {
                if (storage.free != null) fieldsObj.put("_storageFree", storage.free);
                if (storage.total != null) fieldsObj.put("_storageTotal", storage.total);
            }
            Integer batteryLevel = DeviceInfo.getBatteryLevel(appContext);
            if (batteryLevel != null) fieldsObj.put("_batteryLevel", batteryLevel);

            if (networkType != null) fieldsObj.put("_networkType", networkType);
            if (youngPlayer) fieldsObj.put("_youngPlayer", true);
            // Young players always report privacy mode, even when privacyMode is false.
            if (privacyMode || youngPlayer) fieldsObj.put("_privacyMode", true);

            unsigned.put("fields", fieldsObj);
            metadata.put("unsigned", unsigned);
        } catch (Exception e) {
            log(LogLevel.ERROR, "Error creating metadata JSON", e);
        }

        return metadata;
    }

    private static String getNetworkType(NetworkCapabilities capabilities) {
        // Wi-Fi wins when a network reports several transports.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        } else {
            return "other";
        }
    }

    /**
     * Returns details for the current player.
     *
     * @return (ElmerenPlayer | null): The player
     */
    public static ElmerenPlayer getPlayer() {
        return player;
    }

    private static String getResolvedPlayerId() {
        // An empty id counts as no id.
        String explicitPlayerId = player != null && player.getId() != null && !player.getId().isEmpty()
            ? player.getId()
            : null;
        // A player id found in the signed metadata token wins over the id on the player object,
        // even when both are set and differ.
        if (signedMetadataTokenPlayerId != null) {
            return signedMetadataTokenPlayerId;
        }

        return explicitPlayerId;
    }

    /**
     * Returns the current SDK version.
     *
     * @return (String): The SDK version
     */
    public static String getSdkVersion() {
        return "1.4.0";
    }

    /**
     * Returns serialized signed metadata.
     *
     * @return (String | null): The signed metadata string
     */
    public static String getSignedMetadataToken() {
        return signedMetadataToken;
    }

    private static Integer getSignedMetadataTokenExpiresInSeconds() {
        if (signedMetadataTokenExpiresAtSeconds == null) {
            return null;
        }

        double nowSeconds = System.currentTimeMillis() / 1000.0;
        // Whole seconds left, floored. For example, exp 1000.0 at now 990.4 gives 9. The value
        // goes negative once the token has expired.
        return (int) Math.floor(signedMetadataTokenExpiresAtSeconds - nowSeconds);
    }

    private static SupportViewConfiguration getSupportConfig(String path, ElmerenConfig config) {
        // Returns null until initialize has stored token, domain and device id. openPage logs a
        // warning in that case.
        if (token == null || domain == null || deviceId == null) {
            return null;
        }
        // A config language overrides the global language for this call.
        String langToUse = config != null && config.getLanguage() != null ? config.getLanguage() : language;
        return new SupportViewConfiguration(token, domain, deviceId, path, langToUse, getMetadata(config).toString(), orientation);
    }

    /**
     * Returns any tags that have been set previously.
     *
     * @return (Set<String>): The tags
     */
    public static Set<String> getTags() {
        return new HashSet<>(tags);
    }

    /**
     * Returns the number of unanswered messages for the current player (i.e. the number of messages that are sent, but with no reply yet from a team member).
     *
     * @return (int): The number of unanswered messages
     */
    public static int getUnansweredMessageCount() {
        return unansweredMessageCount;
    }

    /**
     * Returns the number of unread messages for the current player (i.e. the number of messages that are sent by a team member but haven't yet opened the SDK to seen the message yet).
     *
     * @return (int): The number of unread messages
     */
    public static int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    /**
     * Parse and handle notification. This method will parse the notification data into a ElmerenNotification
     * object and handle it. After handling the notification, it will show the notification to the user unless the
     * suppressNotification parameter is set to true.
     *
     * @param suppressNotification if true, the notification will only be handled and not shown to the user
     * @param notificationData parsed notification data from the remote notification
     */
    public static void handleNotification(boolean suppressNotification, Map<String, String> notificationData) {
        if (!isElmerenNotification(notificationData)) {
            return;
        }

        ElmerenNotification notification = NotificationParserHelpers.parseNotificationFromNotificationData(notificationData);
        if (notification != null) {
            // Notifications for another player are dropped without updating counts or showing
            // anything.
            if (ElmerenNotificationManager.isNotificationForCurrentPlayer(notification)) {
                handleRemotePushNotification(notification);
                if (!suppressNotification) {
                    ElmerenNotificationManager.showNotification(appContext, notification);
                }
            }
        } else {
            logWarning("Failed to parse notification from notification data");
        }
    }

    /**
     * Handle a pending notification tap action.
     *
     * @param context android Context (required)
     * @param config open action config for notification tap handling
     * @return True if a Elmeren notification action was handled
     */
    public static boolean handlePendingNotificationAction(Context context, ElmerenConfig config) {
        return ElmerenNotificationManager.handlePendingNotificationAction(context, config);
    }

    /**
     * Handle a pending notification tap action.
     *
     * @param context android Context (required)
     * @return True if a Elmeren notification action was handled
     */
    public static boolean handlePendingNotificationAction(Context context) {
        return handlePendingNotificationAction(context, null);
    }

    /**
     * Handle a remote Elmeren push notification.
     *
     * @param notification notification data
     */
    public static void handleRemotePushNotification(ElmerenNotification notification) {
        if (notification == null) {
            return;
        }

        updateMessageCounts(
            notification.unreadMessageCount,
            notification.unansweredMessageCount,
            notification.sentAtMs,
            true
        );
        ElmerenNotificationManager.markRemotePushNotificationHandled(notification);

        EventPoller currentEventPoller = eventPoller;
        if (currentEventPoller != null) {
            currentEventPoller.onRemotePushNotificationReceived();
        }
    }

    /**
     * Returns whether a pending notification tap action exists.
     *
     * @return True when a pending action can be handled
     */
    public static boolean hasPendingNotificationAction() {
        return ElmerenNotificationManager.hasPendingNotificationAction();
    }

    /**
     * Initialize the SDK.
     *
     * @param context android Context (required)
     * @param token public SDK token
     * @param domain selected help center domain
     */
    public static void initialize(Context context, String token, String domain) {
        initialize(context, token, domain, null);
    }

    /**
     * Initialize the SDK.
     *
     * @param context android Context (required)
     * @param token public SDK token
     * @param domain selected help center domain
     * @param options optional initialize configuration
     */
    public static void initialize(Context context, String token, String domain, InitializeOptions options) {
        // Initialize runs at most once. A null API domain aborts it without setting initialized,
        // so it can be called again.
        if (initialized) {
            return;
        }
        String sdkApiDomainToUse = resolveSdkApiDomain(domain, options);
        if (sdkApiDomainToUse == null) {
            return;
        }
        appContext = context.getApplicationContext();
        ElmerenSdk.token = token;
        ElmerenSdk.domain = domain;
        sdkApiDomain = sdkApiDomainToUse;
        deviceId = DeviceInfo.getOrCreateDeviceUUID(context);
        PersistedConfig persistedConfig = new PersistedConfig(appContext);
        persistedConfig.loadCachedSettings();
        pruneBreadcrumbsForCurrentLimits();
        Double cachedRecordRetentionAfterSecs = persistedConfig.getMaybeDouble("recordRetentionAfterSecs");
        Double cachedResetSessionAfterSecs = persistedConfig.getMaybeDouble("resetSessionAfterSecs");
        RetentionTracker tracker = new RetentionTracker(token, sdkApiDomainToUse, deviceId, cachedRecordRetentionAfterSecs, cachedResetSessionAfterSecs);
        settingsFetcher = new SdkSettingsFetcher(token, sdkApiDomainToUse, persistedConfig, tracker);
        eventPoller = new EventPoller(token, sdkApiDomainToUse, deviceId, persistedConfig);
        retentionTracker = tracker;
        // A player set before initialize is logged in already; the new poller and tracker learn
        // it here.
        if (isLoggedIn) {
            eventPoller.onLogin();
            tracker.onLogin();
        }
        if (options != null) {
            orientation = options.getOrientation();
        }
        // A push token registered before initialize is delivered here once the SDK is ready.
        PushTokenSender currentPushTokenSender = pushTokenSender;
        if (currentPushTokenSender != null) {
            currentPushTokenSender.onSdkReady(token, sdkApiDomainToUse, deviceId);
        }
        ElmerenNotificationManager.createNotificationChannel(context);
        // initialized must be true before setupNetworkMonitoring, because startMonitoringNetwork
        // returns early otherwise.
        initialized = true;
        setupNetworkMonitoring(context);
    }

    private static boolean isSupportViewUiOccupied() {
        WeakReference<SupportViewActivity> weakRef = supportActivity.get();
        if (weakRef == null) {
            return false;
        }
        SupportViewActivity activity = weakRef.get();
        // A destroyed activity whose reference is still held does not count as occupying the UI.
        return activity != null && !activity.isDestroyed();
    }

    /**
     * Returns true when support view flows are supported on Android.
     *
     * @return (boolean): True on Android
     */
    public static boolean isSupported() {
        return true;
    }

    /**
     * Returns whether the SDK is in privacy mode.
     * @return (boolean): True if the SDK is in privacy mode
     */
    public static boolean isPrivacyMode() {
        return privacyMode;
    }

    /**
     * Returns whether the payload is a Elmeren notification.
     *
     * @param data notification data
     * @return True when payload matches Elmeren contract
     */
    public static boolean isElmerenNotification(Map<String, String> data) {
        if (data == null) {
            return false;
        }
        // All of source == "elmeren", id, title and body must be present. A present but null
        // source value would throw here.
        return data.containsKey("source") && data.get("source").equals("elmeren") && data.containsKey("id") && data.containsKey("title") && data.containsKey("body");
    }

    /**
     * Returns true when the current player is treated as a young player.
     *
     * @return (boolean): True if the SDK is in young player mode
     */
    public static boolean isYoungPlayer() {
        return youngPlayer;
    }

    public static void log(LogLevel level, String message, Throwable throwable) {
        // ERROR messages are always logged. Other levels are logged only when logging is enabled.
        if (!loggingEnabled && level != LogLevel.ERROR) {
            return;
        }

        String tag = "ElmerenSdk";
        switch (level) {
            case DEBUG:
                if (throwable != null) {
                    Log.d(tag, message, throwable);
                } else {
                    Log.d(tag, message);
                }
                break;
            case INFO:
                if (throwable != null) {
                    Log.i(tag, message, throwable);
                } else {
                    Log.i(tag, message);
                }
                break;
            case WARNING:
                if (throwable != null) {
                    Log.w(tag, message, throwable);
                } else {
                    Log.w(tag, message);
                }
                break;
            case ERROR:
                if (throwable != null) {
                    Log.e(tag, message, throwable);
                } else {
                    Log.e(tag, message);
                }
                break;
        }
    }

    public static void log(LogLevel level, String message) {
        log(level, message, null);
    }

    public static void logDebug(String message) {
        log(LogLevel.DEBUG, message, null);
    }

    public static void logError(String message) {
        log(LogLevel.ERROR, message, null);
    }

    public static void logError(String message, Throwable throwable) {
        log(LogLevel.ERROR, message, throwable);
    }

    public static void logInfo(String message) {
        log(LogLevel.INFO, message, null);
    }

    public static void logWarning(String message) {
        log(LogLevel.WARNING, message, null);
    }

    public static void notifyEventListenerOnClose() {
        ElmerenEventListener listener = eventListener;
        if (listener == null) {
            return;
        }
        try {
            listener.onClose();
        } catch (Throwable e) {
            logError("Event listener threw during onClose", e);
        }
    }

    public static void notifyEventListenerOnOpen() {
        ElmerenEventListener listener = eventListener;
        if (listener == null) {
            return;
        }
        try {
            listener.onOpen();
        } catch (Throwable e) {
            logError("Event listener threw during onOpen", e);
        }
    }

    public static boolean notifyEventListenerOnUpdateSignedMetadataTokenExpiration() {
        Integer expiresInSeconds = getSignedMetadataTokenExpiresInSeconds();
        if (expiresInSeconds == null) {
            return false;
        }

        ElmerenEventListener listener = eventListener;
        if (listener == null) {
            // Returning true keeps the timer running even with no listener, so a listener
            // registered later still gets updates.
            return true;
        }

        try {
            listener.onUpdateSignedMetadataTokenExpiration(expiresInSeconds);
        } catch (Throwable e) {
            logError("Event listener threw during onUpdateSignedMetadataTokenExpiration", e);
        }
        return true;
    }

    public static void notifyEventListenerOnUpdateUnansweredMessageCount(int count) {
        ElmerenEventListener listener = eventListener;
        if (listener == null) {
            return;
        }
        try {
            listener.onUpdateUnansweredMessageCount(count);
        } catch (Throwable e) {
            logError("Event listener threw during onUpdateUnansweredMessageCount", e);
        }
    }

    public static void notifyEventListenerOnUpdateUnreadMessageCount(int count) {
        ElmerenEventListener listener = eventListener;
        if (listener == null) {
            return;
        }
        try {
            listener.onUpdateUnreadMessageCount(count);
        } catch (Throwable e) {
            logError("Event listener threw during onUpdateUnreadMessageCount", e);
        }
    }

    public static void notifySupportViewDestroyed() {
        onClose();
    }

    private static void onClose() {
        logInfo("SDK closed");
        // Open and close state changes and callbacks are posted to the main thread so they run in
        // order with openPage.
        MAIN.post(() -> {
            isSdkOpen = false;
            notifyEventListenerOnClose();
            EventPoller currentEventPoller = eventPoller;
            if (currentEventPoller != null) {
                currentEventPoller.onClose();
            }
            RetentionTracker currentRetentionTracker = retentionTracker;
            if (currentRetentionTracker != null) {
                currentRetentionTracker.onClose();
            }
        });
    }

    private static void onEnableNotifications() {
        ElmerenNotificationManager.showPendingNotification(appContext);
    }

    /**
     * Notify that the device has support interaction.
     */
    public static void onHasDeviceSupportInteraction() {
        PushTokenSender currentPushTokenSender = pushTokenSender;
        if (currentPushTokenSender != null) {
            currentPushTokenSender.sendCachedPushTokenIfNeeded();
        }
    }

    /**
     * Notify that the device has support interaction.
     */
    public static void onHasSupportInteraction() {}

    private static void onHasNetworkConnectivityChanged(boolean hasConn) {
        logInfo("hasNetworkConnectivity changed: " + hasConn);

        SdkSettingsFetcher currentSettingsFetcher = settingsFetcher;
        if (currentSettingsFetcher != null) {
            currentSettingsFetcher.onHasNetworkConnectivityChanged(hasConn);
        }

        EventPoller currentEventPoller = eventPoller;
        if (currentEventPoller != null) {
            currentEventPoller.onHasNetworkConnectivityChanged(hasConn);
        }

        RetentionTracker currentRetentionTracker = retentionTracker;
        if (currentRetentionTracker != null) {
            currentRetentionTracker.onHasNetworkConnectivityChanged(hasConn);
        }

        PushTokenSender currentPushTokenSender = pushTokenSender;
        if (currentPushTokenSender != null) {
            currentPushTokenSender.onHasNetworkConnectivityChanged(hasConn);
        }
    }

    private static void onIsInForegroundChanged() {
        logInfo("isInForeground changed: " + isInForeground);

        SdkSettingsFetcher currentSettingsFetcher = settingsFetcher;
        if (currentSettingsFetcher != null) {
            currentSettingsFetcher.onIsInForegroundChanged(isInForeground);
        }

        EventPoller currentEventPoller = eventPoller;
        if (currentEventPoller != null) {
            currentEventPoller.onIsInForegroundChanged(isInForeground);
        }

        RetentionTracker currentRetentionTracker = retentionTracker;
        if (currentRetentionTracker != null) {
            currentRetentionTracker.onIsInForegroundChanged(isInForeground);
        }

        PushTokenSender currentPushTokenSender = pushTokenSender;
        if (currentPushTokenSender != null) {
            currentPushTokenSender.onIsInForegroundChanged(isInForeground);
        }
        if (isInForeground) {
            startSignedMetadataTokenExpirationUpdates();
        } else {
            stopSignedMetadataTokenExpirationUpdates();
        }
    }

    private static void onLogin() {
        isLoggedIn = true;
        boolean isNewLogin = false;
        if (resolvedPlayerId != null && appContext != null) {
            PersistedConfig persistedConfig = new PersistedConfig(appContext);
            String lastLoggedInPlayerId = persistedConfig.getString("lastLoggedInPlayerId", "");
            persistedConfig.storeString("lastLoggedInPlayerId", resolvedPlayerId);
            // This is a new login when no previous player id was stored or the stored id differs.
            // The new id is stored before the comparison result is used.
            isNewLogin = lastLoggedInPlayerId.isEmpty() || !lastLoggedInPlayerId.equals(resolvedPlayerId);
        }

        EventPoller currentEventPoller = eventPoller;
        if (currentEventPoller != null) {
            currentEventPoller.onLogin();
        }

        RetentionTracker currentRetentionTracker = retentionTracker;
        if (currentRetentionTracker != null) {
            currentRetentionTracker.onLogin();
        }

        PushTokenSender currentPushTokenSender = pushTokenSender;
        if (currentPushTokenSender != null) {
            currentPushTokenSender.onLogin(isNewLogin);
        }
    }

    private static void onLogout() {
        isLoggedIn = false;
        resolvedPlayerId = null;

        EventPoller currentEventPoller = eventPoller;
        if (currentEventPoller != null) {
            currentEventPoller.onLogout();
        }

        RetentionTracker currentRetentionTracker = retentionTracker;
        if (currentRetentionTracker != null) {
            currentRetentionTracker.onLogout();
        }

        // Listeners are told about a reset to zero only when a count was nonzero, and the calls
        // are posted to the main thread.
        boolean shouldNotifyUnread = getUnreadMessageCount() != 0;
        boolean shouldNotifyUnanswered = getUnansweredMessageCount() != 0;
        unreadMessageCount = 0;
        unansweredMessageCount = 0;
        messageCountsUpdatedAtMs = 0;

        if (shouldNotifyUnread && eventListener != null) {
            MAIN.post(() -> notifyEventListenerOnUpdateUnreadMessageCount(0));
        }
        if (shouldNotifyUnanswered && eventListener != null) {
            MAIN.post(() -> notifyEventListenerOnUpdateUnansweredMessageCount(0));
        }
    }

    private static void onOpen() {
        logInfo("SDK opened");
        MAIN.post(() -> {
            isSdkOpen = true;
            notifyEventListenerOnOpen();
            EventPoller currentEventPoller = eventPoller;
            if (currentEventPoller != null) {
                currentEventPoller.onOpen();
            }
            RetentionTracker currentRetentionTracker = retentionTracker;
            if (currentRetentionTracker != null) {
                currentRetentionTracker.onOpen();
            }
        });
    }

    /**
     * Opens the specified page within the SDK.
     *
     * @param context Context used to start the support activity
     * @param path address of page
     */
    public static void openPage(Context context, String path, ElmerenConfig config) {
        if (context == null) {
            return;
        }
        MAIN.post(() -> {
            // A support view that is already open is reused by switching its page instead of
            // starting a second activity.
            if (isSdkOpen) {
                WeakReference<SupportViewActivity> supportActivityRef = supportActivity.get();
                SupportViewActivity activity = supportActivityRef == null ? null : supportActivityRef.get();
                if (activity != null && !activity.isDestroyed()) {
                    activity.changeToPage(path);
                } else {
                    logInfo("Support view is already open but no current support activity is available");
                }
                return;
            }

            SupportViewConfiguration supportConfig = getSupportConfig(path, config);
            if (supportConfig == null) {
                logWarning("supportConfig is null, has initialize() been called?");
                return;
            }

            // Only one launch may be pending at a time: the activity must claim the config via
            // takePendingSupportViewConfiguration, which clears the slot, before another openPage
            // can start a launch.
            if (!pendingSupportViewConfiguration.compareAndSet(null, supportConfig)) {
                logInfo("Support view launch already in progress; ignoring openPage");
                return;
            }

            try {
                Intent intent = new Intent(context, SupportViewActivity.class);
                intent.putExtra("com.elmeren.sdk.SUPPORT_PATH", path);
                startActivitySafely(context, intent);
                onOpen();
            } catch (Throwable e) {
                // Releases the pending slot on failure so a later openPage call is not blocked
                // forever by a launch that never happened.
                pendingSupportViewConfiguration.set(null);
                logError("Failed to start support activity", e);
            }
        });
    }

    /**
     * Opens the specified knowledge base resource within the SDK.
     *
     * @param context Context used to start the support activity
     * @param id knowledge base resource id
     */
    public static void openResource(Context context, String id, ElmerenConfig config) {
        openPage(context, "/resources/" + id, config);
    }

    /**
     * Opens the specified knowledge base resource within the SDK.
     *
     * @param context Context used to start the support activity
     * @param id knowledge base resource id
     */
    public static void openResource(Context context, String id) {
        openResource(context, id, null);
    }

    /**
     * Opens the SDK.
     *
     * @param context Context used to start the support activity
     */
    public static void openSupport(Context context, ElmerenConfig config) {
        openPage(context, "/help-center", config);
    }

    /**
     * Opens the SDK.
     *
     * @param context Context used to start the support activity
     */
    public static void openSupport(Context context) {
        openSupport(context, null);
    }

    private static JSONObject parseJwtPayload(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String[] parts = token.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            // Only the payload segment is decoded. The signature is not checked here, so the
            // values read from it are only used locally.
            byte[] decoded = Base64.decode(parts[1], Base64.URL_SAFE);
            String payload = new String(decoded, StandardCharsets.UTF_8);
            return new JSONObject(payload);
        } catch (Exception ignore) {
            return null;
        }
    }

    public static void pruneBreadcrumbsForCurrentLimits() {
        synchronized (BREADCRUMBS_LOCK) {
            pruneBreadcrumbsLocked(currentTimeMs());
        }
    }

    private static void pruneBreadcrumbsLocked(long nowMs) {
        // Max age is in seconds and is converted to ms. For example, 3600 s gives a cutoff of
        // nowMs - 3,600,000.
        long oldestAllowedBreadcrumbTimestampMs = nowMs - (long) (PersistedConfig.getBreadcrumbsMaxAgeInSeconds() * 1000.0);
        int breadcrumbsMaxItemCount = PersistedConfig.getBreadcrumbsMaxItemCount();
        int breadcrumbsMaxSizeInBytes = PersistedConfig.getBreadcrumbsMaxSizeInBytes();

        // Pruning is by age first, then by count, then by total bytes. The oldest entries are
        // always removed first, relying on entries being appended in time order.
        while (!breadcrumbs.isEmpty() && breadcrumbs.peekFirst().timestampMs < oldestAllowedBreadcrumbTimestampMs) {
            removeOldestBreadcrumbLocked();
        }
        // If the max item count is 0 or less, this loop empties the deque, and removal stops
        // there.
        while (breadcrumbs.size() > breadcrumbsMaxItemCount) {
            removeOldestBreadcrumbLocked();
        }
        // A single entry larger than the byte limit is removed as well, leaving the deque empty.
        while (!breadcrumbs.isEmpty() && currentBreadcrumbBytes > breadcrumbsMaxSizeInBytes) {
            removeOldestBreadcrumbLocked();
        }
    }

    /**
     * Record retention for the current session.
     */
    public static void recordRetention() {
        RetentionTracker currentRetentionTracker = retentionTracker;
        if (currentRetentionTracker != null) {
            currentRetentionTracker.trackRetention();
        }
    }

    /**
     * Register a push token.
     *
     * @param token push token string
     * @param type push token type
     */
    public static void registerPushToken(String token, String type) {
        pushToken = token;
        pushTokenType = type;
        // Creates the sender lazily. If the SDK is not initialized yet, initialize calls
        // onSdkReady later.
        if (pushTokenSender == null) {
            PushTokenSender sender = new PushTokenSender();
            pushTokenSender = sender;
            if (initialized) {
                sender.onSdkReady(ElmerenSdk.token, sdkApiDomain, deviceId);
            }
        }
        pushTokenSender.sendPushToken(type, token);
    }

    /**
     * Register a push token.
     *
     * @param token push token string
     * @param type push token type
     */
    public static void registerPushToken(String token, PushTokenType type) {
        registerPushToken(token, type.stringValue());
    }

    /**
     * Removes all custom fields.
     */
    public static void removeAllFields() {
        fields.clear();
    }

    /**
     * Removes all tags.
     */
    public static void removeAllTags() {
        tags.clear();
    }

    /**
     * Removes the specified custom field.
     *
     * @param key (String): The field name
     */
    public static void removeField(String key) {
        fields.remove(key);
    }

    /**
     * Removes custom fields.
     *
     * @param fields (Set<String>): The custom fields
     */
    public static void removeFields(Set<String> fields) {
        for (String field : fields) {
            ElmerenSdk.fields.remove(field);
        }
    }

    private static void removeOldestBreadcrumbLocked() {
        BreadcrumbEntry removed = breadcrumbs.pollFirst();
        if (removed != null) {
            currentBreadcrumbBytes -= removed.byteSize;
        }
    }

    /**
     * Removes the specified tag.
     *
     * @param tag (String): A tag
     */
    public static void removeTag(String tag) {
        tags.remove(tag);
    }

    /**
     * Removes tags.
     *
     * @param tags (Set<String>): Tags
     */
    public static void removeTags(Set<String> tags) {
        ElmerenSdk.tags.removeAll(tags);
    }

    /**
     * Requests notification permission.
     *
     * @param activity Activity used to request the permission
     */
    public static void requestNotificationPermission(Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (Android 13).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            logInfo("No need to ask for notification permission on pre-Android 13");
            return;
        }

        int granted = activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS);
        if (granted == PackageManager.PERMISSION_GRANTED) {
            logInfo("Notification permission already granted");
            return;
        }

        boolean shouldShowRationale = activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
        // When a rationale is due, no request is made and the host app is left to explain and ask.
        if (shouldShowRationale) {
            logInfo("Not asking notification permission, should show rationale");
            return;
        }

        logInfo("Asking for notification permission");
        MAIN.post(() -> {
            try {
                activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
            } catch (Throwable e) {
                logError("Failed to request notification permission", e);
            }
        });
    }

    /**
     * Resets the SDK.
     */
    public static void reset() {
        youngPlayer = false;
        privacyMode = false;
        language = null;
        signedMetadataToken = null;
        signedMetadataTokenPlayerId = null;
        signedMetadataTokenExpiresAtSeconds = null;
        stopSignedMetadataTokenExpirationUpdates();
        player = null;
        tags.clear();
        fields.clear();
        clearBreadcrumbs();

        // Logout hooks run only if a player was logged in. resolvedPlayerId is cleared by
        // onLogout.
        if (isLoggedIn) {
            onLogout();
        }
    }

    private static String resolveSdkApiDomain(String domain, InitializeOptions options) {
        // An explicit non-empty API domain overrides the derived one.
        if (options != null && options.getApiDomain() != null && !options.getApiDomain().isEmpty()) {
            return options.getApiDomain();
        }
        return deriveSdkApiDomain(domain);
    }

    /**
     * Sets builtin fields, which have priority over custom fields.
     *
     * @param builtinFields (Map<String, Object>): The builtin fields
     */
    public static void setBuiltinFields(Map<String, Object> builtinFields) {
        // Merges into the existing builtin fields, so keys from earlier calls remain.
        ElmerenSdk.builtinFields.putAll(builtinFields);
    }

    /**
     * Sets an event listener to receive notifications for when the support view is opened or closed.
     *
     * @param listener The event listener
     */
    public static void setEventListener(ElmerenEventListener listener) {
        logInfo("Registering event listener");
        eventListener = listener;
    }

    /**
     * Sets custom fields for use in the support chat and contact form.
     *
     * @param fields (Map<String, Object>): The custom fields
     */
    public static void setFields(Map<String, Object> fields) {
        // Replaces the map with a copy, so later changes to the caller's map have no effect here.
        ElmerenSdk.fields = new HashMap<>(fields);
    }

    /**
     * Sets whether the host app is in the foreground.
     *
     * @param value true when the app is in the foreground
     */
    public static void setIsInForeground(boolean value) {
        boolean changed = isInForeground != value;
        isInForeground = value;
        // Network monitoring runs only in the foreground. Going to the background also drops any
        // pending notification tap action.
        if (value) {
            startMonitoringNetwork();
        } else {
            ElmerenNotificationManager.resetPendingNotificationAction();
            stopMonitoringNetwork();
        }
        // Listeners are notified only on an actual change, although monitoring start and stop run
        // on every call.
        if (changed) {
            onIsInForegroundChanged();
        }
    }

    /**
     * Sets the language (i.e. a language code supported by the support view, like "en") to use for the support view. If a language isn't set, the device's language will be used (if supported) or it will default to English.
     *
     * @param value (String): A language code
     */
    public static void setLanguage(String value) {
        language = value;
    }

    /**
     * Sets details for the current player. If this method is nor called, the player is treated as non-logged in when the support view is opened.
     *
     * @param player The player
     */
    public static void setPlayer(ElmerenPlayer player) {
        ElmerenSdk.player = player;
        checkIsLoggedIn();
    }

    /**
     * Sets whether the SDK is in privacy mode.
     *
     * @param value (boolean): Whether to enable privacy mode
     */
    public static void setPrivacyMode(boolean value) {
        privacyMode = value;
    }

    /**
     * Sets signed metadata.
     *
     * @param value (String | null): The signed metadata string
     */
    public static void setSignedMetadataToken(String value) {
        // The order matters here. The token is parsed before the login check so the resolved
        // player id reflects the new token, and the timer is restarted last.
        signedMetadataToken = value;
        updateCachedSignedMetadataTokenValues(value);
        checkIsLoggedIn();
        stopSignedMetadataTokenExpirationUpdates();
        if (value != null && !value.isEmpty()) {
            startSignedMetadataTokenExpirationUpdates();
        }
    }

    /**
     * Sets tags for use in routing conversations.
     *
     * @param tags (Set<String>): Tags
     */
    public static void setTags(Set<String> tags) {
        ElmerenSdk.tags = new HashSet<>(tags);
    }

    /**
     * Enables young player mode for the current player (this removes phone number fields and disables web support).
     *
     * @param value (boolean): Whether to enable young player mode
     */
    public static void setYoungPlayer(boolean value) {
        youngPlayer = value;
    }

    private static void setupNetworkMonitoring(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                updateNetworkCapabilities();
            }

            @Override
            public void onLost(Network network) {
                updateNetworkCapabilities();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                updateNetworkCapabilities();
            }
        };

        startMonitoringNetwork();
    }

    private static void startMonitoringNetwork() {
        // Guards against double registration. The callback is only registered while in the
        // foreground and after initialize.
        if (!initialized || connectivityManager == null || networkCallback == null || isMonitoringNetwork) {
            return;
        }

        isMonitoringNetwork = true;

        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();

        connectivityManager.registerNetworkCallback(request, networkCallback);

        // Also check current state immediately
        updateNetworkCapabilities();
    }

    private static void startSignedMetadataTokenExpirationUpdates() {
        // Existing callbacks are removed first so the runnable is never queued twice.
        stopSignedMetadataTokenExpirationUpdates();
        if (signedMetadataToken == null || signedMetadataToken.isEmpty() || !isInForeground) {
            return;
        }
        // The first expiry notification is sent immediately. The repeat is only scheduled when the
        // token carries an expiry.
        if (notifyEventListenerOnUpdateSignedMetadataTokenExpiration()) {
            MAIN.postDelayed(
                signedMetadataTokenExpirationUpdateRunnable,
                SIGNED_METADATA_TOKEN_EXPIRATION_UPDATE_INTERVAL_MS
            );
        }
    }

    private static void stopMonitoringNetwork() {
        if (!initialized || connectivityManager == null || networkCallback == null || !isMonitoringNetwork) {
            return;
        }

        connectivityManager.unregisterNetworkCallback(networkCallback);
        isMonitoringNetwork = false;
    }

    private static void stopSignedMetadataTokenExpirationUpdates() {
        MAIN.removeCallbacks(signedMetadataTokenExpirationUpdateRunnable);
    }

    public static SupportViewConfiguration takePendingSupportViewConfiguration() {
        return pendingSupportViewConfiguration.getAndSet(null);
    }

    private static void updateCachedSignedMetadataTokenValues(String token) {
        // Cached values are cleared first so a null or unparsable token leaves neither a player id
        // nor an expiry behind.
        signedMetadataTokenPlayerId = null;
        signedMetadataTokenExpiresAtSeconds = null;

        JSONObject payload = parseJwtPayload(token);
        if (payload == null) {
            return;
        }

        JSONObject metadata = payload.optJSONObject("metadata");
        if (metadata != null) {
            JSONObject metadataPlayer = metadata.optJSONObject("player");
            if (metadataPlayer != null) {
                String playerId = metadataPlayer.optString("id", "");
                signedMetadataTokenPlayerId = playerId.isEmpty() ? null : playerId;
            }
        }

        if (payload.has("exp")) {
            double exp = payload.optDouble("exp", Double.NaN);
            // Only a finite numeric exp is kept. A missing or non-numeric exp leaves the expiry
            // null, which disables the expiration updates.
            if (!Double.isNaN(exp) && !Double.isInfinite(exp)) {
                signedMetadataTokenExpiresAtSeconds = exp;
            }
        }
    }

    public static void updateMessageCounts(Integer unreadCount, Integer unansweredCount, Long sentAtMs, boolean isPush) {
        // Null or negative counts are rejected, and so is a non-positive send time. A null send
        // time is allowed and bypasses both the staleness check and the ordering check.
        if (unreadCount == null || unansweredCount == null || unreadCount < 0 || unansweredCount < 0 || (sentAtMs != null && sentAtMs <= 0)) {
            logDebug("Skipping invalid message count update");
            return;
        }
        // Push counts older than 15 minutes (900,000 ms) are ignored. For example, a push sent at
        // t=0 and handled at t=1,000,000 ms is skipped.
        if (isPush && sentAtMs != null && System.currentTimeMillis() - sentAtMs > MESSAGE_COUNTS_MAX_PUSH_AGE_MS) {
            logDebug("Skipping stale push message count update");
            return;
        }

        // State changes and listener callbacks happen on the main thread, so counts are only
        // mutated there.
        MAIN.post(() -> {
            PersistedConfig persistedConfig = appContext == null ? null : new PersistedConfig(appContext);
            long persistedMessageCountsUpdatedAtMs =
                persistedConfig == null ? 0 : persistedConfig.getMessageCountsUpdatedAtMs();
            long mostRecentMessageCountsUpdatedAtMs = Math.max(
                messageCountsUpdatedAtMs,
                persistedMessageCountsUpdatedAtMs
            );
            // Updates whose send time is not newer than the latest seen time are dropped. The
            // latest time is the larger of the in-memory and persisted values, so an old push
            // arriving after a restart cannot overwrite newer counts.
            if (sentAtMs != null && sentAtMs <= mostRecentMessageCountsUpdatedAtMs) {
                logDebug("Skipping older message count update");
                return;
            }
            // These compare Integer against int, so the boxed value is unboxed and compared
            // numerically, not by reference.
            boolean unreadCountChanged = unreadCount != unreadMessageCount;
            boolean unansweredCountChanged = unansweredCount != unansweredMessageCount;
            unreadMessageCount = unreadCount;
            unansweredMessageCount = unansweredCount;
            if (sentAtMs != null) {
                messageCountsUpdatedAtMs = sentAtMs;
                if (persistedConfig != null) {
                    persistedConfig.updateMessageCountsUpdatedAtMs(sentAtMs);
                }
            }
            if (unreadCountChanged) {
                logDebug("Unread message count changed, calling event listener");
                notifyEventListenerOnUpdateUnreadMessageCount(unreadCount);
            }
            if (unansweredCountChanged) {
                logDebug("Unanswered message count changed, calling event listener");
                notifyEventListenerOnUpdateUnansweredMessageCount(unansweredCount);
            }
        });
    }

    private static void updateNetworkCapabilities() {
        if (connectivityManager == null) {
            return;
        }

        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            networkType = null;
            onHasNetworkConnectivityChanged(false);
            return;
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        if (capabilities != null) {
            boolean hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            networkType = getNetworkType(capabilities);
            onHasNetworkConnectivityChanged(hasInternet);
        } else {
            // An active network without readable capabilities is treated as connected, with type
            // "unknown".
            networkType = "unknown";
            onHasNetworkConnectivityChanged(true);
        }
    }

    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored instead of being passed to startActivity.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
