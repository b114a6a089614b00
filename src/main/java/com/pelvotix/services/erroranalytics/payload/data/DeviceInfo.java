/*
 * Gathers device facts once at construction: build and OS fields, heap limit and available system
 * memory, the default locale, and screen size and density, then serializes them with toJSON. Each
 * gathering step catches and logs its own exceptions, so a failure leaves only its own fields at
 * null, zero or the defaults it set. DisplayHelper reads the display metrics, orienting width as
 * the smaller side, and on newer API levels also reads the real display size through reflection.
 */
package com.pelvotix.services.erroranalytics.payload.data;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.pelvotix.services.erroranalytics.payload.serialization.IJSONSerializable;
import com.pelvotix.services.erroranalytics.tools.Tools;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Various information about the device.
 */
public class DeviceInfo implements IJSONSerializable {
    // Memory info
    private long physicalRamSize;
    private long totalMemory;

    // OS info
    private String manufacturer;
    private String model;
    private String deviceCode;
    private String osVersion;
    private String osName;
    private int apiLevel;

    // Various, locale and display info
    private String locale;
    private String screenResolution;
    private int screenDensity;

    /**
     * Runs the four gathering steps; each writes its own fields and none uses another's result.
     */
    public DeviceInfo(Context context) {
        updateOSInfo();
        updateMemoryInfo(context);
        updateLocaleInfo();
        updateScreenInfo(context);
    }

    public static class DisplayHelper {
        /**
         * Minus one marks a dimension or density not yet read; init overwrites the width, height
         * and dpi.
         */
        public int mScreenWidth = -1;
        public int mScreenHeight = -1;
        public int mScreenDpi = -1;
        public boolean mHasSoftKeys = false;

        // Raw screen dimensions, defaulting to the reported ones
        public int absScreenWidth;
        public int absScreenHeight;

        public DisplayHelper(Context context){
            // Call to init function
            this.init(context);
        }

        private void init(Context context) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            mScreenDpi = metrics.densityDpi;

            // Store the smaller dimension as width
            if (metrics.heightPixels <= metrics.widthPixels) {
                // Ordering by size makes the values independent of rotation: a landscape report of
                // 1920 by 1080 gives width 1080 and height 1920.
                mScreenWidth = metrics.heightPixels;
                mScreenHeight = metrics.widthPixels;
            } else {
                mScreenWidth = metrics.widthPixels;
                mScreenHeight = metrics.heightPixels;
            }

            // Real dimensions start equal to the reported ones, so if neither branch below runs or
            // reflection throws, hasSoftKeys returns false.
            absScreenWidth = mScreenWidth;
            absScreenHeight = mScreenHeight;

            // Ice Cream Sandwich up to below API 17
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // API levels 14 to 16 read getRawWidth and getRawHeight through reflection, and
                // their results are stored as returned.
                try {
                    //use reflection to get rawXY value
                    Method mGetRawWidth  = Display.class.getMethod("getRawWidth");
                    Method mGetRawHeight = Display.class.getMethod("getRawHeight");
                    absScreenWidth  = (Integer) mGetRawWidth.invoke(display);
                    absScreenHeight = (Integer) mGetRawHeight.invoke(display);
                } catch (Exception e) {}
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {			// API 17 and above
                try {
                    // The real size follows the rotation, so it is stored smaller side first as above.
                    Point realSize = new Point();
                    // getRealSize is reached through reflection and fills realSize in place.
                    Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                    absScreenWidth = Math.min(realSize.x, realSize.y);
                    absScreenHeight = Math.max(realSize.x, realSize.y);
                } catch (Exception e) {}
            }
        }

        public boolean hasSoftKeys() {
            // Reports soft keys when the real display is larger than the reported area in either
            // dimension, e.g. reported 1080 by 1794 against real 1080 by 1920.
            if ( (mScreenWidth < absScreenWidth) || (mScreenHeight < absScreenHeight) )
                return true;
            return false;
        }

    }

    private void updateScreenInfo(Context context) {
        try {
            DisplayHelper helper = new DisplayHelper(context);
            // Uses the reported size, larger side first, so a 1080 by 1920 display is written as
            // 1920x1080.
            screenResolution = String.format("%dx%d",  Math.max(helper.mScreenWidth, helper.mScreenHeight), Math.min(helper.mScreenWidth, helper.mScreenHeight));
            // A density of 240.0 becomes 240; the -1.0 failure value becomes -1.
            screenDensity = (int)getScreenDensity(context);
        }
        catch (Exception e) {
            Tools.logException(e, "updateScreenInfo/1");
        }
    }

    public static float getScreenDensity(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                display.getMetrics(metrics);
                return  metrics.densityDpi;
            }
            // Below API 14 the scale factor is turned into dots per inch by multiplying by the 160
            // baseline, e.g. 1.5 gives 240.
            return context.getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT;
        } catch (Exception e) {
            Tools.logException(e, "getScreenDensity/1");
        }

        // Reached only after an exception was logged; -1 signals that no density could be read.
        return -1.0f;
    }

    private void updateLocaleInfo() {
        // The locale string joins language and country, e.g. en_US.
        try { locale = Locale.getDefault().toString(); } catch (Exception e) { Tools.logException(e, "updateLocaleInfo/1"); }
    }

    private void updateMemoryInfo(Context context) {
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // physicalRamSize holds the VM heap limit, and totalMemory holds the system memory
            // currently available as reported by the activity manager.
            physicalRamSize = Runtime.getRuntime().maxMemory();
            totalMemory = mi.availMem;
        } catch (Exception e) { Tools.logException(e, "updateMemoryInfo/1"); }
    }

    private void updateOSInfo() {
        try {
            osVersion = android.os.Build.VERSION.RELEASE;
            deviceCode = Build.DEVICE;
            osName = Build.VERSION.CODENAME;
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
            apiLevel = Build.VERSION.SDK_INT;
        } catch(Exception e) {
            Tools.logException(e, "updateOSInfo/1");
        }
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject obj = new JSONObject();
        // org.json drops keys whose value is null, so a string field left unset by a failed step
        // is left out of the output.
        obj.put("physicalRamSize", physicalRamSize);
        obj.put("totalMemory", totalMemory);
        obj.put("manufacturer", manufacturer);
        obj.put("model", model);
        obj.put("deviceCode", deviceCode);
        obj.put("osVersion", osVersion);
        obj.put("osName", "android");
        obj.put("apiLevel", apiLevel);
        obj.put("locale", locale);
        obj.put("screenResolution", screenResolution);
        obj.put("screenDensity", screenDensity);

        return obj;
    }

}
