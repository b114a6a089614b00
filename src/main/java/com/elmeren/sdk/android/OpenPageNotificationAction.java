package com.elmeren.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification action that opens a page.
 */
class OpenPageNotificationAction {
    /** The page path to navigate to when the notification is tapped. */
    String path;
    /** Optional player id to open the page for. */
    String playerId;

    /**
     * Serializes this action to a JSON string with a top-level "type" field
     * set to "OPEN_PAGE" and the remaining fields.
     *
     * @return the JSON string, or null if serialization fails
     */
    public String toJsonString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "OPEN_PAGE");
            // A null path leaves the key out, since JSONObject.put with a null value removes the
            // key.
            jsonObject.put("path", path);
            if (playerId != null) {
                jsonObject.put("playerId", playerId);
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            ElmerenSdk.logWarning("Failed to serialize OpenPageNotificationAction: " + e.getMessage());
            return null;
        }
    }
}
