/*
 * Snapshots the process's memory figures, the system low-memory flag, the foreground flag and the
 * time elapsed since a shared start time when constructed, then serializes them with toJSON. The
 * static start time is set when the class loads and reset by init, which EAFacade calls before
 * starting ErrorAnalytics, so durations count from SDK start.
 */
package com.pelvotix.services.erroranalytics.payload.data;

import android.app.ActivityManager;
import android.content.Context;

import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;
import com.pelvotix.services.erroranalytics.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This little guy collects information about the state of the app at the time of a report to give
 * some context.
 */
public class AppState implements IJSONSerializable {

    // The time when the app was initialized
    private static long startTime = Tools.getUnixTime();

    private long memoryUsage;
    private long totalMemory;
    private long maxMemory;
    private boolean lowMemory;
    private long runningTime;
    private boolean inForeground;


    public AppState(Context context, boolean isInForeground) {
        try {
            Runtime runtime = Runtime.getRuntime();

            // Memory usage
            long freeMemory = runtime.freeMemory();
            this.totalMemory = runtime.totalMemory();
            // Used memory is the heap the runtime has claimed minus its free part, e.g. 64 MB
            // total with 16 MB free gives 48 MB.
            this.memoryUsage = this.totalMemory - freeMemory;
            this.maxMemory = runtime.maxMemory();
            this.lowMemory = hasLowMemory(context);

            // Running time
            this.runningTime = Tools.getUnixTime() - startTime;

            // If an earlier step throws, this and every field not yet set keep their defaults of
            // zero or false.
            this.inForeground = isInForeground;
        } catch(Exception e) {
            Tools.logException(e, "constructor/1");
        }
    }

    private boolean hasLowMemory(Context context) {
        // Starts false, so any failure to query the activity manager reports the device as not low
        // on memory.
        boolean hasLowMemory = false;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            hasLowMemory = memoryInfo.lowMemory;
        } catch(Exception e) {
            Tools.logException(e, "hasLowMemory/1");
        }

        return hasLowMemory;
    }

    public static void init() {
        startTime = Tools.getUnixTime();
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("memoryUsage", this.memoryUsage);
        obj.put("runtimeTotalMemory", this.totalMemory);
        obj.put("runtimeMaxMemory", this.maxMemory);
        obj.put("lowMemory", this.lowMemory);
        obj.put("duration", this.runningTime);
        obj.put("inForeground", this.inForeground);
        return obj;
    }
}
