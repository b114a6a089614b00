/*
 * Wraps the o3 screen with two hooks. Lifecycle callbacks notify ToastManager around the inherited
 * handling, and each touch event is first offered to TouchEventInterceptor, reaching the inherited
 * path only when the interceptor declines it.
 */
package com.applovin.mediation;

import android.os.Bundle;
import android.view.MotionEvent;

import com.applovin.impl.o3;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import motion.TouchEventInterceptor;
import app.bridge.ToastManager;

public final class MaxDebuggerActivity
        extends o3 {

    /**
     * ToastManager is notified only after super.onCreate has finished the inherited setup.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToastManager.onActivityCreated(this, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        ToastManager.onActivityDestroy(this);

        super.onDestroy();
    }

    /**
     * Like onDestroy and onResume, this notifies ToastManager before calling super. A pause is
     * reported as onActivityStopped.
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
     * Reached only for events the dispatch interceptor declined. It records the touch with
     * DetectTouchUtils under the "com.applovin" tag before normal view dispatch runs.
     */
    private boolean dispatchTouchEvent_impl(android.view.MotionEvent motionEvent){
        DetectTouchUtils.activityOnTouch(this,"com.applovin", motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    boolean touchIntercepted= TouchEventInterceptor.interceptTouch(event);return !touchIntercepted?super.onTouchEvent(event):touchIntercepted;    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
   // If interceptDispatch returns true, true is returned at once and neither DetectTouchUtils nor
   // any view sees the event. On false, the result comes from dispatchTouchEvent_impl.
   boolean touchIntercepted= TouchEventInterceptor.interceptDispatch(event);return !touchIntercepted?dispatchTouchEvent_impl(event):touchIntercepted;
  }
}
