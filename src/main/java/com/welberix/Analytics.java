/*
 * Hands a map of event parameters to a tracking class that is looked up by name at run time, so
 * this code still runs when that class is absent; every lookup or call failure is printed and
 * ignored.
 */
package com.welberix;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

class Analytics {
    // Forwards the event to the PTC recording library via reflection, if it is present.
    public static void TrackEvent(HashMap<String, String> parameterMap) {
        try {
            Class<?> trackerClass = Class.forName("com.welberix.recordlib_android.event_tracking.UnityEventTracker");
            // The lookup uses the map's runtime class, so a HashMap subclass would not match a
            // trackEvent(HashMap) method; a null map throws NullPointerException here, which is
            // caught below.
            java.lang.reflect.Method trackEvent = trackerClass.getDeclaredMethod("trackEvent", parameterMap.getClass());
            // The null receiver only works if trackEvent is static.
            trackEvent.invoke(null, parameterMap);
        } catch (LinkageError | ClassNotFoundException | NoSuchMethodException |
                 NullPointerException | SecurityException | IllegalAccessException |
                 IllegalArgumentException | InvocationTargetException e) {
            System.out.println("Error while invoking the PTC tracking method: " + e);
        }
    }
};
