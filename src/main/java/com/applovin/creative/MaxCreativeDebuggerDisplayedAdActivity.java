/*
 * Hooks a displayed-ad activity so that its touches pass an external interceptor first and its
 * lifecycle is mirrored to a toast bridge. Creation is reported after the superclass, and later
 * steps are reported before it.
 */
package com.applovin.creative;

import com.applovin.impl.p1;

public final class MaxCreativeDebuggerDisplayedAdActivity extends p1 {

	private boolean dispatchTouchEvent_impl(final android.view.MotionEvent motionEvent){com.safedk.android.analytics.brandsafety.DetectTouchUtils.activityOnTouch(this,"com.applovin",motionEvent);return super.dispatchTouchEvent(motionEvent);}
	
	@Override
public boolean dispatchTouchEvent(final android.view.MotionEvent motionEvent) {
		boolean intercepted = motion.TouchEventInterceptor.interceptDispatchTouchEvent(motionEvent);
		if(!intercepted)
			intercepted =  dispatchTouchEvent_impl(motionEvent);
		
		return intercepted;
	}
	
	@Override
	public boolean onTouchEvent(final android.view.MotionEvent motionEvent) {
		// Unlike dispatchTouchEvent, this path skips the brand-safety logging: an unclaimed event
		// goes straight to the superclass, and that result is returned.
		boolean intercepted = motion.TouchEventInterceptor.interceptTouchEvent(motionEvent);
		if(!intercepted)
			intercepted = super.onTouchEvent(motionEvent);
		
		return intercepted;
	}

	@Override
	public void onCreate(android.os.Bundle bundle) {
		super.onCreate(bundle);
		app.bridge.ToastManager.onActivityCreated(this, bundle);
	}

	@Override
	public void onResume() {
		app.bridge.ToastManager.onActivityResumed(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pause is passed to the bridge's stopped callback.
		app.bridge.ToastManager.onActivityStopped(this);
		super.onPause();
	}


	@Override
	public void onDestroy() {
		app.bridge.ToastManager.onActivityDestroy(this);
		super.onDestroy();
	}
}
