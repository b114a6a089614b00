package com.pelvotix.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

// How to use temporary activity to launch the game
// 1. Start a temporary activity with an intent to run the backgrounded game's main activity
// 2. Finish the temporary activity to launch the game

public class NotificationGameLauncherActivity extends Activity {
    public static Class GetMainLauncherActivity(Context context) throws ClassNotFoundException {
        String packageName = context.getPackageName();
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // Throws NullPointerException if the package has no launcher activity.
        String className = launchIntent.getComponent().getClassName();

        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw e;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(LogLevel.Debug, "NotificationGameLauncherActivity: onCreate");

        try {
            Class<?> mainLauncherActivity = GetMainLauncherActivity(this);
            Intent intentToLaunchGame = new Intent(this, mainLauncherActivity);

            // FLAG_ACTIVITY_SINGLE_TOP reuses the game activity if it is already on top.
            intentToLaunchGame.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // If the game activity is already on top, it is reused instead of creating a new instance (SINGLE_TOP)
            startActivity(intentToLaunchGame);

            // Get the user info from the notification intent
            Intent notificationIntent = getIntent();
            Bundle bundle = notificationIntent.getBundleExtra("bundle");
            Notification notification = (Notification) bundle.getSerializable("notification");
            // Null userInfo is stored as "", so hasUserInfo still reports true after any tap.
            String userInfo = notification.userInfo != null ? notification.userInfo : "";
            NotificationUserInfoStore notificationUserInfoStore = new NotificationUserInfoStore(this);
            notificationUserInfoStore.storeUserInfo(userInfo);
        } catch (Exception e) {
            Logger.log(LogLevel.Error, "NotificationGameLauncherActivity: Error launching game from notification", e);
        }

        // Always finishes, even on error, so this activity never stays visible.
        finish();
    }
}
