package net.pelvotix.junes_journey;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.Map;

import app.bridge.ProviderInitializer;

public class SharedDataContentProvider extends ContentProvider {
    private static final String PREFS_NAME = "shared_data_provider_prefs";
    private SharedPreferences prefs;

    @Override
    public boolean onCreate() {
        // Runs before the context check, so the initializer is called even when creation then
        // fails; in that case prefs stays null.
        ProviderInitializer.onProviderCreate(this);
        Context context = getContext();
        if (context == null) {
            return false;
        }

        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String targetKey = null;
        if (uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
            targetKey = uri.getPathSegments().get(1);
        }

        if (projection == null || projection.length <= 0) {
            // A null or empty projection falls back to both columns, in key, value order.
            projection = new String[]{SharedDataContract.COLUMN_KEY, SharedDataContract.COLUMN_VALUE};
        }

        MatrixCursor cursor = new MatrixCursor(projection);

        // Selection, its arguments and sortOrder play no part, and rows for all keys come in the
        // order the getAll map yields.
        synchronized (prefs) {
            if (targetKey != null) {
                if (prefs.contains(targetKey)) {
                    cursor.addRow(rowForKeyValue(targetKey, prefs.getAll().get(targetKey), projection));
                }
            } else {
                for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                    cursor.addRow(rowForKeyValue(entry.getKey(), entry.getValue(), projection));
                }
            }
        }

        return cursor;
    }

    private Object[] rowForKeyValue(String key, Object value, String[] projection) {
        Object[] row = new Object[projection.length];
        // Non-string values such as ints or booleans are turned into text with toString, and a
        // null value becomes an empty string.
        String valueString = value != null ? value.toString() : "";

        for (int i = 0; i < projection.length; i++) {
            // Unrecognised column names leave their cell null rather than failing.
            if (SharedDataContract.COLUMN_KEY.equals(projection[i])) {
                row[i] = key;
            } else if (SharedDataContract.COLUMN_VALUE.equals(projection[i])) {
                row[i] = valueString;
            }
        }

        return row;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd." + SharedDataContract.getAuthority(getContext()) + ".shared_prefs";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (values == null || !values.containsKey(SharedDataContract.COLUMN_KEY)) {
            return null;
        }

        String key = values.getAsString(SharedDataContract.COLUMN_KEY);
        // A missing value column stores an empty string. An existing key is overwritten, so insert
        // also acts as an upsert.
        String value = values.containsKey(SharedDataContract.COLUMN_VALUE) ? values.getAsString(SharedDataContract.COLUMN_VALUE) : "";

        synchronized (prefs) {
            // apply writes to disk asynchronously, though later reads through prefs see the change
            // at once.
            prefs.edit().putString(key, value).apply();
        }

        return Uri.withAppendedPath(SharedDataContract.getContentUri(getContext()), Uri.encode(key));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null) return 0;

        // Only existing keys are updated; missing keys are left untouched
        String targetKey = null;
        if (uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
            targetKey = uri.getPathSegments().get(1);
        }

        // The path key wins over a key column in the values; with neither, nothing changes.
        if (targetKey == null && values.containsKey(SharedDataContract.COLUMN_KEY)) {
            targetKey = values.getAsString(SharedDataContract.COLUMN_KEY);
        }

        if (targetKey == null) return 0;

        String value = values.containsKey(SharedDataContract.COLUMN_VALUE) ? values.getAsString(SharedDataContract.COLUMN_VALUE) : "";

        int rowsAffected;
        synchronized (prefs) {
            if (prefs.contains(targetKey)) {
                // The new value is stored as a string even if the key previously held another
                // type.
                prefs.edit().putString(targetKey, value).apply();
                rowsAffected = 1;
            } else {
                rowsAffected = 0;
            }
        }

        return rowsAffected;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String targetKey = null;
        if (uri.getPathSegments() != null && uri.getPathSegments().size() > 1) {
            targetKey = uri.getPathSegments().get(1);
        }

        // Deletion needs the key in the path, since selection cannot name one; a URI without it
        // removes nothing.
        if (targetKey == null) return 0;

        int rowsAffected;
        synchronized (prefs) {
            if (prefs.contains(targetKey)) {
                prefs.edit().remove(targetKey).apply();
                rowsAffected = 1;
            } else {
                rowsAffected = 0;
            }
        }
        return rowsAffected;
    }
}
