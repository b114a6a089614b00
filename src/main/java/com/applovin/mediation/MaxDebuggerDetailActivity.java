/*
 * Adds the same hooks to the h3 detail screen. ToastManager hears about create, resume, pause and
 * destroy, and every touch passes through TouchEventInterceptor before any inherited handling.
 */
package com.applovin.mediation;

import android.os.Bundle;
import android.view.MotionEvent;

import com.applovin.impl.h3;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import motion.TouchEventInterceptor;
import app.bridge.ToastManager;

public final class MaxDebuggerDetailActivity
        extends h3 {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // super.onCreate runs first, so the screen is built before ToastManager sees it.
        super.onCreate(savedInstanceState);

        ToastManager.onActivityCreated(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        ToastManager.onActivityDestroy(this);

        super.onDestroy();
    }

    /**
     * onPause, onResume and onDestroy all call ToastManager before super. onPause uses the
     * onActivityStopped entry point.
     */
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
     * Called only when dispatch was not intercepted. The touch is logged to DetectTouchUtils with
     * the "com.applovin" tag, and the inherited dispatch result is returned.
     */
    private boolean dispatchTouchEvent_impl(android.view.MotionEvent motionEvent){
        DetectTouchUtils.activityOnTouch(this,"com.applovin", motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * An intercepted event returns true, marking it consumed, and skips super.onTouchEvent. For
     * example, interceptTouch returning false yields whatever the inherited handler returns.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    boolean touchIntercepted= TouchEventInterceptor.interceptTouch(event);return !touchIntercepted?super.onTouchEvent(event):touchIntercepted;    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
   boolean touchIntercepted= TouchEventInterceptor.interceptDispatch(event);return !touchIntercepted?dispatchTouchEvent_impl(event):touchIntercepted;
  }
}
