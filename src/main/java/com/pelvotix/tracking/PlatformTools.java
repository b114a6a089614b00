package com.pelvotix.tracking;

import android.os.Build;

public class PlatformTools {
    /** Kindle Fire and the other Fire OS devices are made by Amazon. */
    public static boolean DetectKindleFire() {
        // equalsIgnoreCase ignores case, and a null manufacturer gives false.
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
