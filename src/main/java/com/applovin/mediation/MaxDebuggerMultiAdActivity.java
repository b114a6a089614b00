/*
 * Extends the a_2 test-mode screen with ToastManager lifecycle notifications and
 * TouchEventInterceptor gating. An event intercepted at dispatch stops there with a true result.
 * Otherwise it is reported to DetectTouchUtils and dispatched normally.
 */
package com.applovin.mediation;

import android.os.Bundle;
import android.view.MotionEvent;

import com.applovin.impl.mediation.debugger.ui.testmode.a_2;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import motion.TouchEventInterceptor;
import app.bridge.ToastManager;

public final class MaxDebuggerMultiAdActivity
        extends a_2 {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Runs the inherited creation before notifying ToastManager, so the instance state has
        // already been applied.
        super.onCreate(savedInstanceState);

        ToastManager.onActivityCreated(this, savedInstanceState);
    }

    /**
     * Teardown callbacks notify ToastManager first and then hand off to super. onPause is reported
     * as a stop.
     */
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

    /**
     * The DetectTouchUtils call uses the "com.applovin" tag and precedes super.dispatchTouchEvent,
     * so it sees each declined event before any view does.
     */
    private boolean dispatchTouchEvent_impl(android.view.MotionEvent motionEvent){
        DetectTouchUtils.activityOnTouch(this,"com.applovin", motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    boolean touchIntercepted= TouchEventInterceptor.interceptTouch(event);return !touchIntercepted?super.onTouchEvent(event):touchIntercepted;    }

    /**
     * Two gates are involved: interceptDispatch here, and interceptTouch in onTouchEvent for
     * events no child view consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
   boolean touchIntercepted= TouchEventInterceptor.interceptDispatch(event);return !touchIntercepted?dispatchTouchEvent_impl(event):touchIntercepted;
  }
}
