/*
 * Defines the names and columns clients use to reach SharedDataContentProvider and resolves the
 * provider's authority for the running package. getAuthority prefers the authority declared for
 * the provider in the installed package. It builds one from package names only when that lookup
 * throws. getContentUri builds on getAuthority, while CONTENT_URI stays fixed to the base
 * authority.
 */
package net.pelvotix.junes_journey;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;

public final class SharedDataContract {
    static final String BUNDLE_ID = "net.pelvotix.junes_journey_hidden_object_mystery_game";
    static final String PRAS_BUNDLE_ID = "net.pelvotix.junesjourney.pras";

    // Permission required to access the ContentProvider
    public static final String PERMISSION_READ_WRITE = "net.pelvotix.junes_journey.SHARED_DATA";

    // Authority that uniquely identifies the ContentProvider
    public static final String AUTHORITY = "net.pelvotix.junes_journey.shareddata";
    public static final String PATH_SHARED_PREFS = "shared_prefs";

    // Columns
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    // Default URI
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_SHARED_PREFS);

    public static String getAuthority(Context context) {
        ComponentName componentName = new ComponentName(context, SharedDataContentProvider.class);
        try {
            return context.getPackageManager().getProviderInfo(componentName, 0).authority;
        } catch (Exception e) {
            return AUTHORITY + getSharedDataAuthoritySuffixForPackageName(context.getPackageName());
        }
    }

    private static String getSharedDataAuthoritySuffixForPackageName(String packageName) {
        if (PRAS_BUNDLE_ID.equals(packageName)) {
            return "";
        } else if (packageName.startsWith(BUNDLE_ID + ".pras.")) {
            // For BUNDLE_ID + ".pras.staging", the substring after BUNDLE_ID + ".pras" is
            // ".staging", giving AUTHORITY + ".staging". Any tag other than .ci, .staging or
            // .feature gets no suffix, and neither does any other package.
            String authorityTag = packageName.substring((BUNDLE_ID + ".pras").length());
            if (".ci".equals(authorityTag) || ".staging".equals(authorityTag) || ".feature".equals(authorityTag)) {
                return authorityTag;
            }
        }
        return "";
    }

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + getAuthority(context) + "/" + PATH_SHARED_PREFS);
    }

    private SharedDataContract() {}
}
