/*
 * Hosts the browser dialog in an activity of its own. startBrowserActivity launches it from the
 * Unity activity's UI thread. onCreate then creates a BrowserDialog, publishes the dialog and the
 * activity through static fields, and notifies the proxy listener. setBrowserProxyListener must
 * therefore be called before the start, because onCreate dereferences that listener. Other code
 * reaches the dialog through getBrowserDialog. Destroying the activity tears the dialog down
 * unless a close was already requested through it. Touch events go to an interceptor first, and
 * lifecycle callbacks are forwarded to ToastManager.
 */
package com.melravo.unity.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.melravo.unity.browser.listeners.BrowserProxyListener;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayerActivity;

import app.bridge.ToastManager;
import motion.TouchEventInterceptor;
import app.text.StringDecoder;

public class BrowserActivity extends Activity {
    /**
     * Set in onCreate; BrowserDialog calls finish on it when it closes.
     */
    public static Activity Instance;
    private static BrowserDialog browserDialog;
    private static BrowserProxyListener browserProxyListener;
    /**
     * Keeps onDestroy from running stopDialog a second time.
     */
    private boolean isClean = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ToastManager.onActivityCreated(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        browserDialog = new BrowserDialog(this);
        Instance = this;
        browserProxyListener.activityStarted();
    }

    @Override
    protected void onDestroy() {
        ToastManager.onActivityDestroy(this);
        super.onDestroy();
        // We should close browser on activity closed.
        if (!browserDialog.isCloseRequested() && !isClean) {
            isClean = true;
            // Stops loading, blanks the page, then cancels the dialog, in that order.
            stopDialog();
        }

    }

    private void stopDialog() {
        browserDialog.stopNavigation();
        browserDialog.clearBrowserView();
        browserDialog.cancel();
    }

    public static BrowserDialog getBrowserDialog() {
        return browserDialog;
    }

    public static void startBrowserActivity(final UnityPlayerActivity unityActivity) {
        final Intent intent = new Intent(unityActivity, BrowserActivity.class);
        unityActivity.runOnUiThread(() -> safedk_UnityPlayerActivity_startActivity(unityActivity, intent));
    }

    public static void setBrowserProxyListener(BrowserProxyListener listener) {
        browserProxyListener = listener;
    }

    public static void safedk_UnityPlayerActivity_startActivity(UnityPlayerActivity unityPlayerActivity, Intent intent) {
        Logger.d(StringDecoder.decode("xqtC"));
        if (intent == null) {
            return;
        }

        unityPlayerActivity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean intercepted = TouchEventInterceptor.intercept(ev);
        if (!intercepted) {
            return super.dispatchTouchEvent(ev);
        }
        // An intercepted event returns true, so it is consumed and the default dispatch never
        // runs.
        return intercepted;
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
        boolean intercepted = TouchEventInterceptor.interceptTouch(event);
        if (!intercepted) {
            return super.onTouchEvent(event);
        }
        // Same rule as dispatchTouchEvent: intercepted touches are consumed here.
        return intercepted;
    }
}
