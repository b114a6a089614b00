/*
 * Checks that a registered OverlayDetector reports a touch to NativeStore only when the touch
 * carries FLAG_WINDOW_IS_PARTIALLY_OBSCURED, and only once while its sent flag stays set. Touches
 * are dispatched to an ad unit activity. NativeStore.overlayReports counts the reports and is
 * reset before and after the test so other tests start from zero.
 */
package overlay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.unity3d.services.ads.adunit.AdUnitSoftwareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.NativeStore;

@RunWith(RobolectricTestRunner.class)
public class OverlayDetectorTest {

    /**
     * Builds a one-pointer ACTION_DOWN at default coordinates; the flags argument, the last
     * parameter of this obtain overload, is the only thing that changes between calls.
     */
    private static MotionEvent touch(int flags) {
        MotionEvent.PointerProperties pointer = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, new MotionEvent.PointerProperties[] {pointer},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, 0, flags);
    }

    @Test
    public void onlyThePartiallyObscuredTouchIsReportedToTheNativeSideAndOnlyOnce() {
        NativeStore.overlayReports = 0;
        // The sent flag is static. Clearing it lets this test's first partially obscured touch be
        // reported even if an earlier test already sent one.
        OverlayDetector.setSentOverlayEvent(false);
        OverlayDetector.registerOverlayListener();
        // Registering twice must not double the reports. If it did, the single partially obscured
        // touch that gets through would count 2 instead of the 1 checked below.
        OverlayDetector.registerOverlayListener();
        Activity screen = Robolectric.buildActivity(AdUnitSoftwareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdUnitSoftwareActivity.class)).setup().get();

        screen.dispatchTouchEvent(touch(0));
        // FLAG_WINDOW_IS_OBSCURED alone is not checked
        screen.dispatchTouchEvent(touch(MotionEvent.FLAG_WINDOW_IS_OBSCURED));
        assertEquals(0, NativeStore.overlayReports);

        screen.dispatchTouchEvent(touch(MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED));
        // This second partially obscured touch must not be reported, because the sent flag was set
        // by the first one.
        screen.dispatchTouchEvent(touch(MotionEvent.FLAG_WINDOW_IS_PARTIALLY_OBSCURED));
        assertEquals(1, NativeStore.overlayReports);
        NativeStore.overlayReports = 0;
    }
}
