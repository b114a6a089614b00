/*
 * Holds one user-info string passed from a tapped notification to the game. It lives in the same
 * preferences file as NotificationTracker under its own key. Storing overwrites the previous
 * value, and consuming reads it once and deletes it.
 */
package com.pelvotix.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationUserInfoStore {
    private SharedPreferences sharedPreferences;

    public NotificationUserInfoStore(Context context) {
        sharedPreferences = context.getSharedPreferences("PelvotixNotificationsPrefsKey", Context.MODE_PRIVATE);
    }

    public void storeUserInfo(String userInfo) {
        Logger.log(LogLevel.Debug, "NotificationUserInfoStore: Stored user info: " + userInfo);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UserInfoStoreKey", userInfo);
        editor.commit();
    }

    public String consumeUserInfo() {
        if (!hasUserInfo()) {
            Logger.log(LogLevel.Warning, "NotificationUserInfoStore: No user info to consume");
            // Callers cannot tell this empty string apart from a stored empty string.
            return "";
        }

        String userInfo = new String(sharedPreferences.getString("UserInfoStoreKey", ""));
        Logger.log(LogLevel.Debug, "NotificationUserInfoStore: Consuming userInfo: " + userInfo);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("UserInfoStoreKey");
        // apply updates the in-memory value at once, so hasUserInfo is false right after this,
        // while the disk write happens in the background.
        editor.apply();

        return userInfo;
    }

    public boolean hasUserInfo() {
        return sharedPreferences.contains("UserInfoStoreKey");
    }
}
