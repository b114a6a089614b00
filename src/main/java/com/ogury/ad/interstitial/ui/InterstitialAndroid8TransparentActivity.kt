/*
 * Transparent interstitial activity that sends each touch first to TouchEventInterceptor. If the
 * interceptor does not consume the touch, it goes through a touch hook and then the normal
 * dispatch. The activity also reports its lifecycle changes to ToastManager.
 */
package com.ogury.ad.interstitial.ui

import android.os.Bundle
import android.view.MotionEvent
import app.bridge.ToastManager
import motion.TouchEventInterceptor
import app.text.StringDecoder
import com.ogury.ad.internal.b
import com.safedk.android.analytics.brandsafety.DetectTouchUtils

internal class InterstitialAndroid8TransparentActivity : InterstitialActivity() {

    override fun handleAdEvent(adEvent: b) {
    }

    /**
     * When the interceptor returns true, dispatchTouchEventImpl is never called, so the touch
     * reaches neither the hook nor the views.
     */
    override fun dispatchTouchEvent(me: MotionEvent): Boolean =
        TouchEventInterceptor.interceptDispatchTouchEvent(me) || dispatchTouchEventImpl(me)

    private fun dispatchTouchEventImpl(me: MotionEvent) = DetectTouchUtils.activityOnTouch(
        this,
        StringDecoder.decode("xRKO"),
        me
    ).let {
        // The result of activityOnTouch is discarded, and the returned Boolean comes only from
        // super.dispatchTouchEvent.
        super.dispatchTouchEvent(me)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean =
        TouchEventInterceptor.interceptTouchEvent(event) || super.onTouchEvent(event)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ToastManager.onActivityCreated(this, savedInstanceState)
    }

    override fun onDestroy() {
        ToastManager.onActivityDestroy(this)
        super.onDestroy()
    }

    override fun onPause() {
        // The activity is reported as stopped at pause time, before the superclass handles the
        // pause.
        ToastManager.onActivityStopped(this)
        super.onPause()
    }

    override fun onResume() {
        ToastManager.onActivityResumed(this)
        super.onResume()
    }
}
