/*
 * Checks that a listener registered with TouchEventInterceptor receives every touch the launcher
 * activity dispatches, paired with that activity, while the same touch still reaches
 * DetectTouchUtils and the interceptor does not consume it. The game is started through
 * Game.start, a listener records each event as "ActivityName:action", and then one down and one up
 * event are dispatched.
 */
package motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import run.Game;

@RunWith(RobolectricTestRunner.class)
public class TouchEventInterceptorTest {

    @Test
    public void listenersGetEachDispatchedTouchWithTheShownActivityAndNothingIsConsumed() throws Exception {
        Activity activity = Game.start().get();
        List<String> seen = new ArrayList<>();
        TouchEventInterceptor.getInstance().registerForMotionEvents(wrapper ->
                seen.add(wrapper.getActivity().getClass().getSimpleName() + ":" + wrapper.getMotionEvent().getAction()));
        // DetectTouchUtils.touches is static and outlives single tests, so it is emptied here; the
        // count of 2 checked below then comes only from the two dispatches that follow.
        DetectTouchUtils.touches.clear();

        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0);
        activity.dispatchTouchEvent(down);
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));

        // Action 0 is ACTION_DOWN and 1 is ACTION_UP, listed in the order they were dispatched.
        assertEquals(List.of("PelvotixUnityPlayerActivity:0", "PelvotixUnityPlayerActivity:1"), seen);
        // the touch went on to SafeDK and the screen
        assertEquals(Integer.valueOf(2), DetectTouchUtils.touches.get(activity.getClass().getName()));
        // the listener's copy was recycled, not the caller's event
        assertEquals(MotionEvent.ACTION_DOWN, down.getAction());
        // interceptTouch gives false for a plain down event, so the interceptor never claims the
        // touch for itself.
        assertFalse(TouchEventInterceptor.interceptTouch(down));
        assertSame(activity, app.bridge.ToastManager.current());
    }
}
