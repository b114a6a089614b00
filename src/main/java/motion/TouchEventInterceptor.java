package motion;

import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.bridge.ToastManager;

/**
 * First say over every touch of the wrapped screens. Dispatched events go to the registered
 * listeners, each wrapped with the activity shown now; nothing is consumed.
 * The screens call the dispatch and touch gates under several names.
 */
public class TouchEventInterceptor {

    private static final TouchEventInterceptor instance = new TouchEventInterceptor();

    /**
     * Copy-on-write lets a listener register during a dispatch without a
     * ConcurrentModificationException; it only gets events from the next one on.
     */
    private final List<MotionEventListener> listeners = new CopyOnWriteArrayList<>();

    public static TouchEventInterceptor getInstance() {
        return instance;
    }

    public void registerForMotionEvents(MotionEventListener listener) {
        listeners.add(listener);
    }

    /** The dispatch gate: true would consume the event. */
    public static boolean interceptDispatch(MotionEvent event) {
        for (MotionEventListener listener : instance.listeners) {
            // Each listener gets a fresh wrapper, since each one is recycled after its call; the
            // activity is read again each time.
            MotionEventWrapper wrapper = new MotionEventWrapper(event, ToastManager.current());
            listener.handleMotionEvent(wrapper);
            wrapper.recycleMotionEvent();
        }
        // Always false: listeners only observe, and the touch still reaches the screen.
        return false;
    }

    public static boolean interceptDispatchTouch(MotionEvent event) {
        return interceptDispatch(event);
    }

    public static boolean interceptDispatchTouchEvent(MotionEvent event) {
        return interceptDispatch(event);
    }

    public static boolean intercept(MotionEvent event) {
        return interceptDispatch(event);
    }

    /** The touch gate: true would consume the event. */
    public static boolean interceptTouch(MotionEvent event) {
        // Nothing is passed to listeners from this gate; they only see touches through
        // interceptDispatch.
        return false;
    }

    public static boolean interceptTouchEvent(MotionEvent event) {
        return interceptTouch(event);
    }
}
