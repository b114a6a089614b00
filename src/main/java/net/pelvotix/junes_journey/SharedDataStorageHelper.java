package net.pelvotix.junes_journey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Helper class for reading and writing shared key-value data
 * through a content provider.
 * <p>
 * Provides simple methods for storing and retrieving string values.
 * </p>
 */
public final class SharedDataStorageHelper {

    /**
     * Inserts a shared key-value entry.
     *
     * @param context app context
     * @param key shared entry key
     * @param value shared entry value
     * @return true when insert succeeds
     */
    public static boolean put(Context context, String key, String value) {
        // Null context or key is rejected up front, so callers get false instead of an exception.
        if (context == null || key == null) return false;

        // Shared data contract (key -> value).
        ContentValues values = new ContentValues();
        values.put("key", key);
        // A null value is stored as an empty string, so a later get returns "" rather than null
        // for that key.
        values.put("value", value != null ? value : "");

        try {
            // Insert through the ContentProvider API.
            Uri uri = context.getContentResolver().insert(SharedDataContract.getContentUri(context), values);
            // The resolver returns a null URI when the provider refuses the insert; that is
            // reported as failure.
            return uri != null;
        } catch (Exception e) {
            // Any provider failure, including a missing provider or denied permission, becomes
            // false.
            return false;
        }
    }

    /**
     * Updates an existing shared key-value entry.
     *
     * @param context app context
     * @param key shared entry key
     * @param value new shared entry value
     * @return true when update succeeds
     */
    public static boolean update(Context context, String key, String value) {
        if (context == null || key == null) return false;
        ContentValues values = new ContentValues();
        values.put("value", value != null ? value : "");

        try {
            // The key is carried in the URI path rather than a selection. A key with no row gives
            // 0 updated and false; no row is created.
            int updated = context.getContentResolver().update(uriForKey(context, key), values, null, null);
            return updated > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a shared value by key.
     *
     * @param context app context
     * @param key shared entry key
     * @return stored value or null when not found
     */
    public static String get(Context context, String key) {
        if (context == null || key == null) return null;

        // Lookup value by key from shared provider.
        try (Cursor cursor = context.getContentResolver().query(uriForKey(context, key), new String[]{"value"}, null, null, null)) {
            // Only the first row is read. An empty or null cursor falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex("value");
                // A provider that does not return the "value" column yields null instead of
                // throwing.
                return idx >= 0 ? cursor.getString(idx) : null;
            }
        } catch (Exception e) {
        }
        // Null covers both "key absent" and "lookup failed"; callers cannot tell them apart.
        return null;
    }

    /**
     * Deletes a shared key-value entry.
     *
     * @param context app context
     * @param key shared entry key
     * @return true when deletion succeeds
     */
    public static boolean delete(Context context, String key) {
        if (context == null || key == null) return false;
        try {
            int deleted = context.getContentResolver().delete(uriForKey(context, key), null, null);
            return deleted > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a URI of a single shared key-value entry.
     *
     * @param context app context
     * @param key shared entry key
     * @return URI that points to {@code key}
     */
    private static Uri uriForKey(Context context, String key) {
        // The key is encoded so characters such as '/' stay inside one path segment instead of
        // adding segments.
        return Uri.withAppendedPath(SharedDataContract.getContentUri(context), Uri.encode(key));
    }

    /**
     * Utility class; prevents instantiation.
     */
    private SharedDataStorageHelper() {
    }
}
