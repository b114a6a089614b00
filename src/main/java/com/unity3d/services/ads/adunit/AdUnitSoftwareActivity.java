/*
 * Adds ToastManager lifecycle notifications and TouchEventInterceptor gating to AdUnitActivity.
 * Declined touches are reported to DetectTouchUtils under the "com.unity3d.ads" tag before the
 * inherited dispatch.
 */
package com.unity3d.services.ads.adunit;

import android.os.Bundle;
import android.view.MotionEvent;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import motion.TouchEventInterceptor;
import app.bridge.ToastManager;

public class AdUnitSoftwareActivity extends AdUnitActivity {
  /**
   * Only dispatchTouchEvent calls this, and only after interceptDispatch returned false. The
   * return value is the inherited dispatch result.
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

  /**
   * Before-super ordering holds for destroy, pause and resume. Creation instead notifies after
   * super.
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

  @Override
  public boolean onTouchEvent(final MotionEvent event) {
 boolean touchIntercepted=TouchEventInterceptor.interceptTouch(event);return !touchIntercepted?super.onTouchEvent(event):touchIntercepted;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
   // An intercepted event returns true without DetectTouchUtils or super being reached.
   boolean touchIntercepted= TouchEventInterceptor.interceptDispatch(event);return !touchIntercepted?dispatchTouchEvent_impl(event):touchIntercepted;
  }
}
