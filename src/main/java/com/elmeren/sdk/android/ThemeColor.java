package com.elmeren.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One branding colour as its red, green and blue components, each 0 to 255.
 */
class ThemeColor {
    public int r;
    public int g;
    public int b;

    /**
     * A missing or non-numeric component throws JSONException.
     */
    public static ThemeColor fromJson(JSONObject json) throws JSONException {
        ThemeColor color = new ThemeColor();
        // getInt truncates a fractional number, 12.7 gives 12; values outside 0 to 255 are not
        // rejected here.
        color.r = json.getInt("r");
        color.g = json.getInt("g");
        color.b = json.getInt("b");
        return color;
    }
}
