/*
 * Tracks whether the app is in the foreground by counting activities that have started and not yet
 * stopped, through one process-wide instance registered with the Application.
 * registerAppLifecycleTracker must run first: until then addListener and removeListener do nothing
 * and getAppLifecycleState reports Undefined. onActivityStarted and onActivityStopped update the
 * shared counter and notify every listener only when it moves from 0 to 1 (foreground) or from 1
 * to 0 (background). The counter, flag and listener list are static, so the whole process shares
 * them.
 */
package com.melravo.sdk.common.applifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.melravo.sdk.common.Proguard;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers an Activity listener to receive onStart and onStop events
 * and notifies listeners when the app goes to foreground or background.
 */
public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks, Proguard.Keep {

    /**
     * Set once by registerAppLifecycleTracker; later calls return early, so the callbacks are
     * registered with the Application at most once.
     */
    private static AppLifecycleTracker registeredSingletonInstance = null;
    /**
     * Listeners passed to addListener before registration are dropped, not queued for later.
     */
    private static List<LifecycleListener> listeners = new ArrayList<>();

    public enum LifecycleState {
        Foreground, Background, Undefined
    }

    public static void registerAppLifecycleTracker(Application application) {
        if (registeredSingletonInstance != null) {
            return;
        }
        registeredSingletonInstance = new AppLifecycleTracker();
        application.registerActivityLifecycleCallbacks(registeredSingletonInstance);
    }

    /**
     * Ignored until the tracker has been registered.
     */
    public static void addListener(LifecycleListener listener) {
        if (registeredSingletonInstance == null) {
            return;
        }
        listeners.add(listener);
    }

    public static void removeListener(LifecycleListener listener) {
        if (registeredSingletonInstance == null) {
            return;
        }
        listeners.remove(listener);
    }

    private AppLifecycleTracker() {
    }

    /**
     * @return Undefined until the tracker is registered and has seen an activity start or stop
     */
    public static LifecycleState getAppLifecycleState() {
        // Example: after registration, one activity started and then stopped leaves
        // trackedAnyActivity true and numStarted 0, so the result is Background.
        return registeredSingletonInstance == null
                ? LifecycleState.Undefined
                : !trackedAnyActivity
                ? LifecycleState.Undefined
                : numStarted == 0
                ? LifecycleState.Background
                : LifecycleState.Foreground;
    }


    /**
     * Counts activities between onActivityStarted and onActivityStopped; switching activities
     * keeps it above zero when the new activity starts before the old one stops.
     */
    private static int numStarted = 0;
    private static boolean trackedAnyActivity = false;

    @Override
    public void onActivityStarted(Activity activity) {
        trackedAnyActivity = true;
        ++numStarted;
        // Only the first started activity triggers onForeground; further starts while already in
        // the foreground notify nobody.
        if (numStarted == 1) {
            for (LifecycleListener listener : listeners) {
                listener.onForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        trackedAnyActivity = true;
        --numStarted;
        // onBackground fires only when the last started activity stops.
        if (numStarted == 0) {
            for (LifecycleListener listener : listeners) {
                listener.onBackground();
            }
        }
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
