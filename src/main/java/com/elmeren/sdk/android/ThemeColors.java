/*
 * Parses six named theme colors from a JSON object into public fields, each one built by
 * ThemeColor.fromJson.
 */
package com.elmeren.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

class ThemeColors {
    public ThemeColor background;
    public ThemeColor text;
    public ThemeColor accent;
    public ThemeColor border;
    public ThemeColor notificationBackground;
    public ThemeColor notificationText;

    public ThemeColors() {}

    /**
     * isNull is true for an absent key and for a JSON null, so either leaves that field null. A
     * present key whose value is not an object makes getJSONObject throw JSONException, which
     * propagates, and no partly filled result is returned.
     */
    public static ThemeColors fromJson(JSONObject json) throws JSONException {
        ThemeColors colors = new ThemeColors();

        if (!json.isNull("text")) {
            colors.text = ThemeColor.fromJson(json.getJSONObject("text"));
        }

        if (!json.isNull("background")) {
            colors.background = ThemeColor.fromJson(json.getJSONObject("background"));
        }

        if (!json.isNull("accent")) {
            colors.accent = ThemeColor.fromJson(json.getJSONObject("accent"));
        }

        if (!json.isNull("border")) {
            colors.border = ThemeColor.fromJson(json.getJSONObject("border"));
        }

        if (!json.isNull("notificationBackground")) {
            colors.notificationBackground = ThemeColor.fromJson(json.getJSONObject("notificationBackground"));
        }
        
        if (!json.isNull("notificationText")) {
            colors.notificationText = ThemeColor.fromJson(json.getJSONObject("notificationText"));
        }

        return colors;
    }
}
