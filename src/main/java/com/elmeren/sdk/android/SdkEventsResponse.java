/*
 * Turns the events API's JSON reply into a holder with the next poll interval, the notifications,
 * support-interaction flags, message counts and a server timestamp. fromJson throws JSONException
 * when a required top-level field is missing or has the wrong type. A malformed notification is
 * logged and skipped, so one bad entry does not fail the whole response. The getters return the
 * stored values unchanged.
 */
package com.elmeren.sdk.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response from the SDK events API, which contains a list of notifications
 * together with support interaction flags and message counts.
 */
class SdkEventsResponse {

    /**
     * Seconds the caller is told to wait before polling again.
     */
    private double nextPollSeconds;
    private List<ElmerenNotification> notifications;
    private boolean hasSupportInteraction;
    private boolean hasDeviceSupportInteraction;
    private int unreadMessageCount;
    private int unansweredMessageCount;
    /**
     * Server-supplied timestamp in milliseconds, passed through without interpretation.
     */
    private long responseTimestampMs;

    public SdkEventsResponse(
            double nextPollSeconds,
            List<ElmerenNotification> notifications,
            boolean hasSupportInteraction,
            boolean hasDeviceSupportInteraction,
            int unreadMessageCount,
            int unansweredMessageCount,
            long responseTimestampMs
    ) {
        this.nextPollSeconds = nextPollSeconds;
        this.notifications = notifications;
        this.hasSupportInteraction = hasSupportInteraction;
        this.hasDeviceSupportInteraction = hasDeviceSupportInteraction;
        this.unreadMessageCount = unreadMessageCount;
        this.unansweredMessageCount = unansweredMessageCount;
        this.responseTimestampMs = responseTimestampMs;
    }

    public static SdkEventsResponse fromJson(String jsonString) throws JSONException {
        // Throws JSONException when the string is not a JSON object.
        JSONObject root = new JSONObject(jsonString);

        // Required fields
        double nextPollSeconds = root.getDouble("nextPollSeconds");
        // Optional fields with defaults
        boolean hasSupportInteraction = root.has("hasSupportInteraction") && !root.isNull("hasSupportInteraction") ? root.getBoolean("hasSupportInteraction") : false;
        // Missing or JSON-null flags become false; a non-boolean value throws and fails the whole
        // parse.
        boolean hasDeviceSupportInteraction = root.has("hasDeviceSupportInteraction") && !root.isNull("hasDeviceSupportInteraction") ? root.getBoolean("hasDeviceSupportInteraction") : false;
        // Unlike the two flags, the counts, timestamp and notifications array are required, and
        // getInt/getLong/getJSONArray throw when they are absent.
        int unreadMessageCount = root.getInt("unreadMessageCount");
        int unansweredMessageCount = root.getInt("unansweredMessageCount");
        long responseTimestampMs = root.getLong("responseTimestampMs");
        // A missing or non-array notifications field fails the whole response, not just one entry.
        JSONArray notificationsArray = root.getJSONArray("notifications");
        List<ElmerenNotification> notifications = new ArrayList<>();

        for (int i = 0; i < notificationsArray.length(); i++) {
            // Each entry has its own try, so a non-object entry, a missing id, title or text, or a
            // failing action parse drops only that notification.
            try {
                JSONObject eventJson = notificationsArray.getJSONObject(i);
                String id = eventJson.getString("id");
                String title = eventJson.getString("title");
                String text = eventJson.getString("text");
                // null when the key is absent or holds JSON null.
                String playerId = eventJson.has("playerId") && !eventJson.isNull("playerId") ? eventJson.getString("playerId") : null;
                // Only absence yields null here; a JSON null value makes getInt throw, so that
                // notification is skipped.
                Integer closeAfterSeconds = eventJson.has("closeAfterSeconds") ? eventJson.getInt("closeAfterSeconds") : null;
                // Parse action (nullable)
                OpenPageNotificationAction action = null;
                // Action parsing is delegated to NotificationParserHelpers and happens only for a
                // present, non-null action object.
                if (eventJson.has("action") && !eventJson.isNull("action")) {
                    JSONObject actionJson = eventJson.getJSONObject("action");
                    action = NotificationParserHelpers.parseNotificationActionFromJson(actionJson);
                }
                ElmerenNotification event = new ElmerenNotification();
                event.id = id;
                event.title = title;
                // The JSON field text is stored as body.
                event.body = text;
                event.playerId = playerId;
                event.closeAfterSeconds = closeAfterSeconds;
                event.action = action;
                notifications.add(event);
            } catch (Exception e) {
                ElmerenSdk.logWarning("Skipping invalid notification: " + e.getMessage());
            }
        }
        // notifications is never null; it is empty when every entry was skipped or the array was
        // empty.
        return new SdkEventsResponse(nextPollSeconds, notifications, hasSupportInteraction, hasDeviceSupportInteraction, unreadMessageCount, unansweredMessageCount, responseTimestampMs);
    }

    public boolean getHasDeviceSupportInteraction() {
        return hasDeviceSupportInteraction;
    }

    public boolean getHasSupportInteraction() {
        return hasSupportInteraction;
    }

    public double getNextPollSeconds() {
        return nextPollSeconds;
    }

    public List<ElmerenNotification> getNotifications() {
        // Returns the stored list itself, so changes made by a caller are visible through this
        // response.
        return notifications;
    }

    public long getResponseTimestampMs() {
        return responseTimestampMs;
    }

    public int getUnansweredMessageCount() {
        return unansweredMessageCount;
    }

    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }
}
