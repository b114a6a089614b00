package app.bridge;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity that is shown now. A paused screen counts as no longer shown, and a
 * destroyed one is released while it is still valid.
 */
public class ToastManager {

    /**
     * Never null itself; get() returns null once cleared or collected, so the held activity can
     * still be garbage-collected.
     */
    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public static synchronized void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void onActivityStopped(Activity activity) {
        release(activity);
    }

    public static void onActivityDestroy(Activity activity) {
        release(activity);
    }

    /** The resumed activity, or null when none is shown. */
    public static synchronized Activity current() {
        return current.get();
    }

    private static synchronized void release(Activity activity) {
        // Identity check: a late stop of the previous activity, arriving after the next one
        // resumed, leaves the new one in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
