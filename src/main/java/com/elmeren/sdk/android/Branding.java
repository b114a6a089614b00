package com.elmeren.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Branding from the SDK settings: the theme colours and the status bar style ("dark" or "light").
 * Either stays null when the JSON omits it.
 */
class Branding {
    public ThemeColors colors;
    public String statusBarStyle;

    public static Branding fromJson(JSONObject json) throws JSONException {
        Branding branding = new Branding();
        // isNull is true both for a missing key and for JSON null, so either leaves the field
        // null.
        if (!json.isNull("colors")) {
            branding.colors = ThemeColors.fromJson(json.getJSONObject("colors"));
        }
        // Any string is kept; only "dark" changes the status bar in SupportViewActivity.
        if (!json.isNull("statusBarStyle")) {
            branding.statusBarStyle = json.getString("statusBarStyle");
        }
        return branding;
    }
}
