package com.elmeren.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.safedk.android.utils.Logger;

import motion.TouchEventInterceptor;
import app.text.StringDecoder;
import app.bridge.ToastManager;

/**
 * Trampoline activity for tapped notifications: it brings the app forward when needed, hands off
 * the notification and finishes at once.
 */
public final class NotificationOpenedActivity extends Activity {

    private void processIntent() {
        Intent intent = getIntent();

        String s = StringDecoder.decode("CVm") + intent.toUri(Intent.URI_INTENT_SCHEME);
        Log.i(StringDecoder.decode("CVf"), s);

        Bundle extras = intent.getExtras();
        ElmerenNotification notification = NotificationParserHelpers.parseNotificationFromIntentExtras(extras);
        if (notification != null) {
            // Launch the main application if it is not currently showing
            if (!ElmerenSdk.isSdkOpen) {
                // CLEAR_TOP with SINGLE_TOP reuses an existing launcher activity instead of
                // stacking a new copy.
                Intent launchIntent = getPackageManager().
                        getLaunchIntentForPackage(getPackageName());
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivitySafely(this, launchIntent);
                }
            }

            // Pass the tapped notification on to the notification manager
            ElmerenNotificationManager.handleNotificationTapped(this, notification);
        } else {
            ElmerenSdk.logWarning(StringDecoder.decode("CVn"));
        }

        // Make sure the activity does not linger
        if (!isDestroyed() && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ToastManager.onActivityCreated(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        processIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Called when the activity is re-launched while still alive.
        super.onNewIntent(intent);
        // Needed when a tap reaches an existing instance; processIntent reads getIntent.
        setIntent(intent);
        processIntent();
    }

    /**
     * Starts the given activity intent, ignoring a null intent.
     *
     * @param context Context instance for startActivity call
     * @param intent  The intent to start.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d(StringDecoder.decode("CV3"));
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean intercepted = TouchEventInterceptor.interceptDispatchTouchEvent(event);
        return !intercepted ? super.dispatchTouchEvent(event) : intercepted;
    }

    @Override
    public void onDestroy() {
        ToastManager.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        ToastManager.onActivityStopped(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        ToastManager.onActivityResumed(this);
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean intercepted = TouchEventInterceptor.interceptTouchEvent(event);
        return !intercepted ? super.onTouchEvent(event) : intercepted;
    }

}
