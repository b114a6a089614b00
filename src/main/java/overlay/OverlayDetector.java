/*
 * Registers one touch listener with TouchEventInterceptor that tells NativeStore the first time a
 * touch arrives while the window is partially obscured. The static registered flag blocks repeated
 * registration. sent_overlay_event limits reporting to once, until the package-private setter
 * clears it.
 */
package overlay;

import android.os.Build;
import android.view.MotionEvent;

import motion.TouchEventInterceptor;
import motion.MotionEventListener;
import motion.MotionEventWrapper;
import app.bridge.NativeStore;

public class OverlayDetector {

    private static boolean sent_overlay_event = false;

    static void setSentOverlayEvent(boolean sent) {
        sent_overlay_event = sent;
    }

    static boolean getSentOverlayEvent() {
        return sent_overlay_event;
    }

    private static boolean registered = false;

    public static void registerOverlayListener() {
        if (registered) {
            return;
        }
        TouchEventInterceptor.getInstance().registerForMotionEvents(new MotionEventListener() {

            @Override
            public void handleMotionEvent(MotionEventWrapper motionEventWrapper) {
                int obscuredState = getObscuredState(motionEventWrapper.getMotionEvent());
                // Once set, the flag suppresses later reports for every subsequent obscured touch
                // until it is cleared.
                if (obscuredState == MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED && !getSentOverlayEvent()) {
                    setSentOverlayEvent(true);
                    NativeStore.onOverlayDetected();
                }
            }

        });
        registered = true;
    }

    public static int getObscuredState(MotionEvent event) {
        // FLAG_WINDOW_IS_PARTIALLY_OBSCURED exists only from API 29, so earlier releases always
        // return 0 and never trigger a report.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return 0;
        }
        if ((event.getFlags() & MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED) != 0) {
            return MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED;
        } else {
            return 0;
        }
    }

}
