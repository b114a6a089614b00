/*
 * Applies the same lifecycle and touch hooks to AdUnitTransparentActivity. Lifecycle changes reach
 * ToastManager, and every touch is first checked by TouchEventInterceptor before any inherited
 * handling.
 */
package com.unity3d.services.ads.adunit;

import android.os.Bundle;
import android.view.MotionEvent;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import motion.TouchEventInterceptor;
import app.bridge.ToastManager;

public class AdUnitTransparentSoftwareActivity extends AdUnitTransparentActivity {
  /**
   * Reports the touch to DetectTouchUtils with the "com.unity3d.ads" tag and then runs the
   * inherited dispatch. This is reached only for events the interceptor declined.
   */
  private boolean dispatchTouchEvent_impl(android.view.MotionEvent motionEvent){
    DetectTouchUtils.activityOnTouch(this,"com.unity3d.ads", motionEvent);
    return super.dispatchTouchEvent(motionEvent);
  }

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
   * ToastManager receives onActivityStopped here, before super.onPause runs.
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

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
 // If interceptTouch returns true, the event counts as consumed and super.onTouchEvent is skipped.
 // Otherwise the inherited result is returned unchanged.
 boolean touchIntercepted=TouchEventInterceptor.interceptTouch(event);return !touchIntercepted?super.onTouchEvent(event):touchIntercepted;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
   boolean touchIntercepted= TouchEventInterceptor.interceptDispatch(event);return !touchIntercepted?dispatchTouchEvent_impl(event):touchIntercepted;
  }
}
