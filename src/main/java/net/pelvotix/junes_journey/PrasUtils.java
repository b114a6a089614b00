/*
 * Works out the package name of the Pras companion app for the running build and checks whether
 * that package is installed.
 */
package net.pelvotix.junes_journey;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class PrasUtils {
    static final String LOG_TAG = "PrasUtils";
    static final String PRAS_BUNDLE_ID = "net.pelvotix.junesjourney.pras";
    static final String BUNDLE_ID = "net.pelvotix.junes_journey_hidden_object_mystery_game";

    public static boolean hasPrasClientInstalled(Context context) {
        context = context.getApplicationContext();
        PackageManager pm = context.getPackageManager();
        boolean isInstalled = false;
        String prasPackageName;
        try {
            prasPackageName = getPrasPackageName(context);
            Log.d(LOG_TAG, "Getting pras package name: " + prasPackageName);
            // getPackageInfo throws when the package is absent, and any other exception from the
            // lookup is also swallowed, so both cases yield false.
            pm.getPackageInfo(prasPackageName, 0);
            isInstalled = true;
        } catch (Exception ignored) {
        }

        return isInstalled;
    }

    private static String getPrasPackageName(Context context) {
        String currentBundleId = context.getPackageName();

        //Regular app has regular PRAS app
        if (currentBundleId.equals(BUNDLE_ID)) {
            return PRAS_BUNDLE_ID;
        }

        //Variant app has variant PRAS app
        String[] bundleIdParts  = currentBundleId.split("\\.");
        // Variant builds take the last dot-separated part of their own package name. For example,
        // BUNDLE_ID + ".ci" gives BUNDLE_ID + ".pras.ci", while a name with no dot contributes
        // itself whole.
        return BUNDLE_ID + ".pras." + bundleIdParts[bundleIdParts.length - 1];
    }
}
