package net.pelvotix.junes_journey;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.braze.unity.BrazeUnityPlayerActivity;
import com.google.firebase.messaging.MessageForwardingService;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import motion.TouchEventInterceptor;
import app.text.StringDecoder;
import app.bridge.ToastManager;

/**
 * Unity-aware activity entrypoint for notification forwarding,
 * touch-event interception, and toast manager lifecycle hooks.
 */
public class PelvotixUnityPlayerActivity extends BrazeUnityPlayerActivity {
    private static final String TAG = StringDecoder.decode("xBTt");

    /**
     * Handles new incoming intents and forwards them
     * to Firebase's forwarding service.
     *
     * @param intent new incoming intent for the activity
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Forward the intent to the Firebase Messaging service.
        try {
            // Rebuilds the incoming intent as a messaging RECEIVE so that notification data
            // reaching an already running activity still goes to Firebase.
            Intent fwd = new Intent(this, MessageForwardingService.class);
            fwd.setAction("com.google.android.c2dm.intent.RECEIVE");
            fwd.putExtras(intent);
            fwd.setData(intent.getData());
            MessageForwardingService.enqueueWork(this, fwd);
        } catch (Exception e) {
            Log.w(StringDecoder.decode("xBTV"), StringDecoder.decode("xBTS"));
        }
        // super.onNewIntent runs even when the forwarding above threw.
        super.onNewIntent(intent);
    }

    /**
     * Initializes toast manager state and resets Unity player when the activity is created.
     *
     * @param savedInstanceState saved state bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toast manager is told before super.onCreate, so it sees the activity before Unity
        // setup starts.
        ToastManager.onActivityCreated(this, savedInstanceState);

        // If there is already an existing Unity player, destroy it first.
        if (mUnityPlayer != null) {
            android.util.Log.w(StringDecoder.decode("xBTw"), StringDecoder.decode("xBT2"));
            mUnityPlayer.destroy();
            mUnityPlayer = null;
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Internal touch dispatch path with brand-safety touch reporting.
     *
     * @param ev touch event
     * @return dispatch result from superclass
     */
    private boolean dispatchTouchEvent_impl(MotionEvent ev) {

        // Report the touch to SafeDK.
        DetectTouchUtils.activityOnTouch(this, StringDecoder.decode("xBT6"), ev);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Routes touch dispatch through the custom interceptor.
     *
     * @param ev touch event
     * @return true when handled by interceptor, otherwise the default dispatch result
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The interceptor gets first say. When it returns true, neither the SafeDK touch report
        // nor the normal dispatch runs.
        boolean isHandled = TouchEventInterceptor.interceptDispatch(ev);
        if (! isHandled) {
            return dispatchTouchEvent_impl(ev);
        }
        return isHandled;
    }

    /**
     * Signals toast manager on activity destroy.
     */
    @Override
    public void onDestroy() {
        ToastManager.onActivityDestroy(this);
        super.onDestroy();
    }

    /**
     * Signals toast manager on activity pause.
     */
    @Override
    public void onPause(){
        // Pause is reported to the toast manager as a stop.
        ToastManager.onActivityStopped(this);
        super.onPause();
    }

    /**
     * Signals toast manager on activity resume.
     */
    @Override
    public void onResume(){
        ToastManager.onActivityResumed(this);
        super.onResume();
    }

    /**
     * Intercepts touch handling before default processing.
     *
     * @param event touch event
     * @return true when swallowed by interceptor, otherwise the default result
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An event swallowed here never reaches the superclass handler.
        boolean isHandled = TouchEventInterceptor.interceptTouch(event);
        if (! isHandled) {
            return super.onTouchEvent(event);
        }
        return isHandled;
    }
}
