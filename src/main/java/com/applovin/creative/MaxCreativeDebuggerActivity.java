/*
 * Adds two layers to a debugger activity: every touch is first offered to an external interceptor,
 * and lifecycle steps are reported to a toast bridge. The bridge hears of creation once the
 * superclass has finished setting up, and of resume, pause and destroy before the superclass
 * handles them.
 */
package com.applovin.creative;

import com.applovin.impl.d1;

public final class MaxCreativeDebuggerActivity extends d1 {

	private boolean dispatchTouchEvent_impl(final android.view.MotionEvent motionEvent){com.safedk.android.analytics.brandsafety.DetectTouchUtils.activityOnTouch(this,"com.applovin",motionEvent);return super.dispatchTouchEvent(motionEvent);}
	
	@Override
	public boolean dispatchTouchEvent(final android.view.MotionEvent motionEvent) {
		boolean intercepted = motion.TouchEventInterceptor.interceptDispatchTouchEvent(motionEvent);
		// Only events the interceptor leaves unclaimed are logged for brand safety and then passed
		// to the superclass.
		if(!intercepted)
			intercepted = dispatchTouchEvent_impl(motionEvent);
		
		return intercepted;
	}
	
	@Override
	public boolean onTouchEvent(final android.view.MotionEvent motionEvent) {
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
		app.bridge.ToastManager.onActivityStopped(this);
		super.onPause();
	}


	@Override
	public void onDestroy() {
		app.bridge.ToastManager.onActivityDestroy(this);
		super.onDestroy();
	}
}
