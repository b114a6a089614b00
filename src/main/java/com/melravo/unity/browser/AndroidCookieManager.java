/*
 * Clears WebView cookies through the shared CookieManager, either for one URL by resetting each
 * cookie to an empty value, or all at once. Both paths flush afterwards so the change is written
 * to persistent storage.
 */
package com.melravo.unity.browser;

import android.app.Activity;
import android.webkit.CookieManager;

public class AndroidCookieManager {
    public static void clearCookies(Activity context, String url) {
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) {
            // For example, "a=1; b=2" splits into "a=1" and "b=2", so "a=" and "b=" are set for
            // the URL.
            String[] cookiesArray = cookie.trim().split(";");
            if (cookiesArray.length > 0) {
                for (String singleCookie : cookiesArray) {
                    String[] cookiesParts = singleCookie.trim().split("=");
                    CookieManager.getInstance().setCookie(url, cookiesParts[0] + "=");
                }
            }
        }
        CookieManager.getInstance().flush();
    }

    public static void clearAllCookies(Activity activity) {
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }
}
