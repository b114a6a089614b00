/*
 * Routes touches through TouchEventInterceptor before the superclass, logs unclaimed dispatches
 * with DetectTouchUtils, and reports lifecycle steps to ToastManager.
 */
package com.applovin.mediation;

import android.view.MotionEvent;

import com.applovin.impl.q;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import motion.TouchEventInterceptor;
import app.bridge.ToastManager;

public final class MaxDebuggerAdUnitsListActivity
    extends q
{
    private boolean dispatchTouchEvent_impl(MotionEvent motionEvent)
    {
    DetectTouchUtils.activityOnTouch(this, "com.applovin", motionEvent);
    return super.dispatchTouchEvent(motionEvent);
}
    /**
     * A true interceptor result is returned directly, marking the event consumed so
     * DetectTouchUtils and the views never see it; false continues to dispatchTouchEvent_impl.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        boolean interceptOverride = TouchEventInterceptor.interceptDispatchTouch(e);
        if (!interceptOverride) {
            return dispatchTouchEvent_impl(e);
        } else {
            return interceptOverride;
        }
    }

/**
 * Super runs first, so ToastManager gets an initialized activity; the bundle is null on a fresh
 * start.
 */
public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToastManager.onActivityCreated(this, savedInstanceState);
    }
/**
 * Uses the same claim rule as dispatchTouchEvent, but without the DetectTouchUtils call.
 */
public boolean onTouchEvent(android.view.MotionEvent e) {
        boolean interceptOverride = TouchEventInterceptor.interceptTouch(e);
        if (!interceptOverride) {
            return super.onTouchEvent(e);
        } else {
            return interceptOverride;
        }
    }

public void onDestroy() {
        ToastManager.onActivityDestroy(this);
        super.onDestroy();
    }

/**
 * onPause reports onActivityStopped; here, as in onDestroy and onResume, ToastManager is called
 * before super.
 */
public void onPause() {
        ToastManager.onActivityStopped(this);
        super.onPause();
    }

public void onResume() {
        ToastManager.onActivityResumed(this);
        super.onResume();
    }
}
