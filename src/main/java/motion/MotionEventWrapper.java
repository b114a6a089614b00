/*
 * Bundles a touch event with the Activity it came from, for delivery to MotionEventListener
 * callbacks. The constructor keeps its own copy of the event, so the holder owns that copy and
 * should recycle it once through recycleMotionEvent. The Activity is held only weakly, so the
 * wrapper does not keep it alive.
 */
package motion;

import android.app.Activity;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

import app.core.bridge.ContextHolder;

public class MotionEventWrapper {

    private final MotionEvent motionEvent;
    private final WeakReference<Activity> activity;
    private final String activityPath;

    public MotionEventWrapper(MotionEvent motionEvent, Activity activity) {
        // MotionEvent.obtain makes a copy, so the caller may recycle its original event
        // independently.
        this.motionEvent = MotionEvent.obtain(motionEvent);
        if (activity != null) {
            this.activity = new WeakReference<>(activity);
            this.activityPath = activity.getClass().getName();
        } else {
            this.activity = null;
            // With no Activity, the path is the class name of the ContextHolder Context; if that
            // Context is null, this line throws NullPointerException.
            this.activityPath = ContextHolder.get().getClass().getName();
        }
    }

    public Activity getActivity() {
        // Returns null both when no Activity was supplied and when the Activity has already been
        // garbage-collected.
        return activity == null ? null : activity.get();
    }

    public String getActivityPath() {
        return activityPath;
    }

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }
    
    /**
     * Once this is called, the object returned by getMotionEvent must not be used again.
     */
    public void recycleMotionEvent() {
        motionEvent.recycle();
    }
}
