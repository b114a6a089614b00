/*
 * Routes each touch through an external interceptor before the normal activity path, and reports
 * every lifecycle step to a toast bridge. Creation is reported after the superclass runs, while
 * resume, pause and destroy are reported before it.
 */
package com.applovin.adview;

public class AppLovinFullscreenImmersiveActivity extends AppLovinFullscreenActivity {

	private boolean dispatchTouchEvent_impl(final android.view.MotionEvent motionEvent){com.safedk.android.analytics.brandsafety.DetectTouchUtils.activityOnTouch(this,"com.applovin",motionEvent);return super.dispatchTouchEvent(motionEvent);}
	
	@Override
public boolean dispatchTouchEvent(final android.view.MotionEvent motionEvent) {
		boolean intercepted = motion.TouchEventInterceptor.interceptDispatchTouchEvent(motionEvent);
		// When the interceptor returns true, the event stops here, so neither the brand-safety
		// touch logging nor the superclass dispatch runs for it.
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
		// Pause is reported to the bridge through its stopped callback.
		app.bridge.ToastManager.onActivityStopped(this);
		super.onPause();
	}


	@Override
	public void onDestroy() {
		app.bridge.ToastManager.onActivityDestroy(this);
		super.onDestroy();
	}
}
