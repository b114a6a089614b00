// Stand-in for SafeDK's touch reporting: counts the touches reported per SDK package.
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.view.MotionEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DetectTouchUtils {
    public static final Map<String, Integer> touches = new ConcurrentHashMap<>();

    public static void activityOnTouch(Activity activity, String sdkPackage, MotionEvent event) {
        touches.merge(activity.getClass().getName(), 1, Integer::sum);
    }
}
