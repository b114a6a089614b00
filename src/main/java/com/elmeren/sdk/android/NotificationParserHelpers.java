/*
 * Builds a notification from either a string map or an intent Bundle, reading the same keys from
 * both. The id, title and body fields are required. The two message counts and the send time are
 * parsed leniently, and an optional JSON action string becomes an open-page action. A bad action
 * is logged and dropped so the notification is still returned, while missing required fields make
 * the whole result null.
 */
package com.elmeren.sdk.android;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

class NotificationParserHelpers {
    /**
     * Accepts a Number, truncated by intValue so 3.9 gives 3, or a decimal string such as "12";
     * null, "12.0" or any other type yields null instead of throwing.
     */
    private static Integer parseInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    /**
     * Same lenient rules as parseInteger but widened to long, which fits millisecond timestamps
     * like sentAtMs that would overflow an int.
     */
    private static Long parseLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return null;
    }

    public static ElmerenNotification parseNotificationFromNotificationData(Map<String, String> notificationData) {
        ElmerenNotification individualNotification = new ElmerenNotification();

        // Parse the notification data into an individual notification
        if (notificationData.containsKey("id")) {
            individualNotification.id = notificationData.get("id");
        }
        if (notificationData.containsKey("title")) {
            individualNotification.title = notificationData.get("title");
        }
        if (notificationData.containsKey("body")) {
            individualNotification.body = notificationData.get("body");
        }
        if (notificationData.containsKey("playerId")) {
            individualNotification.playerId = notificationData.get("playerId");
        }
        // Absent keys hand null to the parsers, so counts and send time stay null rather than
        // becoming zero.
        individualNotification.unreadMessageCount = parseInteger(notificationData.get("unreadMessageCount"));
        individualNotification.unansweredMessageCount = parseInteger(notificationData.get("unansweredMessageCount"));
        individualNotification.sentAtMs = parseLong(notificationData.get("sentAtMs"));

        // Validate required fields
        if (individualNotification.id == null || individualNotification.title == null || individualNotification.body == null) {
            // A notification missing any of the three fields is rejected whole, even when counts
            // or an action are present; only null is checked, so empty strings pass.
            ElmerenSdk.logWarning("Notification is missing id, title, or body");
            return null;
        }

        // Parse the action if present
        if (notificationData.containsKey("action")) {
            try {
                // A key present with a null value is skipped, and malformed JSON throws inside the
                // try, losing only the action.
                String actionJsonString = notificationData.get("action");
                if (actionJsonString != null) {
                    JSONObject actionJsonObject = new JSONObject(actionJsonString);
                    individualNotification.action = parseNotificationActionFromJson(actionJsonObject);
                }
            } catch (Exception e) {
                ElmerenSdk.logWarning("Failed to parse notification action: " + e.getMessage());
            }
        }

        return individualNotification;
    }

    /**
     * Mirrors the map parser for a Bundle; counts and send time are read with the untyped get, so
     * they parse whether stored as numbers or strings.
     */
    public static ElmerenNotification parseNotificationFromIntentExtras(Bundle intentExtras) {
        ElmerenNotification individualNotification = new ElmerenNotification();

        // A null Bundle discards the empty notification built above and returns null with a
        // warning.
        if (intentExtras == null) {
            ElmerenSdk.logWarning("Intent extras are null");
            return null;
        }

        // Parse the intent extras into an individual notification
        if (intentExtras.containsKey("id")) {
            // Bundle.getString gives null when the stored value is not a String, so a numeric id
            // fails the required-field check below.
            individualNotification.id = intentExtras.getString("id");
        }
        if (intentExtras.containsKey("title")) {
            individualNotification.title = intentExtras.getString("title");
        }
        if (intentExtras.containsKey("body")) {
            individualNotification.body = intentExtras.getString("body");
        }
        if (intentExtras.containsKey("playerId")) {
            individualNotification.playerId = intentExtras.getString("playerId");
        }
        individualNotification.unreadMessageCount = parseInteger(intentExtras.get("unreadMessageCount"));
        individualNotification.unansweredMessageCount = parseInteger(intentExtras.get("unansweredMessageCount"));
        individualNotification.sentAtMs = parseLong(intentExtras.get("sentAtMs"));

        // Validate required fields
        if (individualNotification.id == null || individualNotification.title == null || individualNotification.body == null) {
            ElmerenSdk.logWarning("Notification is missing id, title, or body");
            return null;
        }

        // Parse the action if present
        if (intentExtras.containsKey("action")) {
            try {
                String actionJsonString = intentExtras.getString("action");
                if (actionJsonString != null) {
                    JSONObject actionJsonObject = new JSONObject(actionJsonString);
                    individualNotification.action = parseNotificationActionFromJson(actionJsonObject);
                }
            } catch (Exception e) {
                ElmerenSdk.logWarning("Failed to parse notification action: " + e.getMessage());
            }
        }

        return individualNotification;
    }

    /**
     * Dispatches on the type field; only OPEN_PAGE produces an action, while a missing type, any
     * other type or an exception yields null.
     */
    public static OpenPageNotificationAction parseNotificationActionFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            // A null fallback makes a missing key come back as null instead of an empty string.
            String type = jsonObject.optString("type", null);
            
            if (type == null) {
                ElmerenSdk.logWarning("Notification action type is null");
                return null;
            }

            if (type.equals("OPEN_PAGE")) {
                return parseOpenPageNotificationActionFromJson(jsonObject);
            }

            // Only OPEN_PAGE actions are supported
            ElmerenSdk.logWarning("Unknown notification action type: " + type);
            return null;
        } catch (Exception e) {
            ElmerenSdk.logWarning("Failed to parse OpenPageNotificationAction: " + e.getMessage());
            return null;
        }
    }

    /**
     * Reads only path and playerId; the type field is not checked here, since
     * parseNotificationActionFromJson does that before calling.
     */
    public static OpenPageNotificationAction parseOpenPageNotificationActionFromJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        try {
            // Build the action from JSON
            String path = jsonObject.optString("path", null);
            // Without a path there is nothing to open, so no half-filled action is returned.
            if (path == null) {
                // Return null if path is missing
                return null;
            }

            OpenPageNotificationAction action = new OpenPageNotificationAction();
            action.path = path;

            // Optional playerId
            action.playerId = jsonObject.optString("playerId", null);

            return action;

        } catch (Exception e) {
            ElmerenSdk.logWarning("Failed to parse OpenPageNotificationAction: " + e.getMessage());
            return null;
        }
    }
}
