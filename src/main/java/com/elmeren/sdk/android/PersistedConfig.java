/*
 * Reads and writes typed SDK settings in one app-private SharedPreferences file, building each
 * storage key from a "config." prefix, the setting name and, for three names, the resolved player
 * ID. Three breadcrumb limits are also held in static fields guarded by CONFIG_LOCK:
 * loadCachedSettings fills them from storage, the update methods clamp, persist and publish them,
 * and the static getters serve them without an instance. While the player ID is unresolved,
 * player-scoped reads return their defaults and player-scoped writes and removals are dropped.
 * Colors and the status bar style skip key() and always use unscoped keys.
 */
package com.elmeren.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Stores simple configuration of various SDK features. */
class PersistedConfig {
    /**
     * 60 * 60 * 12 = 43200 seconds, or 12 hours.
     */
    private static final double BREADCRUMBS_MAX_AGE_IN_SECONDS_DEFAULT = 60 * 60 * 12;
    private static final int BREADCRUMBS_MAX_ITEM_COUNT_DEFAULT = 1000;
    /**
     * 500 * 1024 = 512000 bytes.
     */
    private static final int BREADCRUMBS_MAX_SIZE_IN_BYTES_DEFAULT = 500 * 1024;

    /** Used to ensure correct synchronization when getting and setting the static fields below. */
    private static final Object CONFIG_LOCK = new Object();

    /** Names whose storage keys are scoped to the resolved player ID. */
    private static final Set<String> PLAYER_SCOPED_NAMES =
            new HashSet<>(Arrays.asList("eventPollerNextPollAt", "hasSupportInteraction",
                    "messageCountsUpdatedAtMs"));

    /**
     * Static so that callers without an instance can read the limits; they hold the defaults until
     * loadCachedSettings or an update method runs, and are only written while CONFIG_LOCK is held.
     */
    private static int breadcrumbsMaxSizeInBytes = BREADCRUMBS_MAX_SIZE_IN_BYTES_DEFAULT;
    private static int breadcrumbsMaxItemCount = BREADCRUMBS_MAX_ITEM_COUNT_DEFAULT;
    private static double breadcrumbsMaxAgeInSeconds = BREADCRUMBS_MAX_AGE_IN_SECONDS_DEFAULT;

    private final SharedPreferences sharedPreferences;

    public PersistedConfig(Context context) {
        // All instances open the same named file, so a value stored through one instance is
        // visible through any other.
        sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    public static double getBreadcrumbsMaxAgeInSeconds() {
        synchronized (CONFIG_LOCK) {
            return breadcrumbsMaxAgeInSeconds;
        }
    }

    public static int getBreadcrumbsMaxItemCount() {
        synchronized (CONFIG_LOCK) {
            return breadcrumbsMaxItemCount;
        }
    }

    public static int getBreadcrumbsMaxSizeInBytes() {
        synchronized (CONFIG_LOCK) {
            return breadcrumbsMaxSizeInBytes;
        }
    }

    /**
     * Returns the storage key for a given settable parameter.
     * @param name A parameter name; player-scoped names get the resolved player ID in their key.
     * @return The storage key, or `null` for player-scoped names if the playerId is not yet
     * known/resolvable.
     */
    private static String key(String name) {
        // For example, "hasSupportInteraction" with resolved ID p1 becomes
        // "config.p1.hasSupportInteraction", while "sendPushToken" becomes "config.sendPushToken";
        // "hasDeviceSupportInteraction" is not in the set, so it stays shared across players.
        if (PLAYER_SCOPED_NAMES.contains(name)) {
            if (ElmerenSdk.resolvedPlayerId == null) {
                return null;
            }
            return "config." + ElmerenSdk.resolvedPlayerId + "." + name;
        }
        return "config." + name;
    }

    /**
     * Stores a new value for the flag.
     *
     * @return The previous setting.
     */
    public boolean getAndStoreBoolean(String name, boolean setTo, boolean defaultValue) {
        // The old value is read first so it can be returned; for a player-scoped name with no
        // resolved ID, this yields defaultValue and the store is skipped.
        boolean previous = getBoolean(name, defaultValue);
        storeBoolean(name, setTo);
        return previous;
    }

    public boolean getBoolean(String name, boolean def) {
        String key = key(name);
        // Falls back to def both when the key cannot be built and when nothing is stored under it.
        if (key == null || !sharedPreferences.contains(key)) {
            return def;
        }
        return sharedPreferences.getBoolean(key, def);
    }

    public int getColor(String name, int def) {
        // Colors are kept as decimal strings under an unscoped key; text that does not parse as an
        // int falls back to def.
        String v = sharedPreferences.getString("config." + name, null);
        if (v != null) {
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException ignored) {
                // ignore this
            }
        }
        return def;
    }

    public double getDouble(String name, double def) {
        Double v = getMaybeDouble(name);
        return v != null ? v : def;
    }

    public boolean getHasDeviceSupportInteraction() {
        // Uses the global key, so the answer is the same whatever player is logged in.
        return getBoolean("hasDeviceSupportInteraction",
                false);
    }

    public int getInt(String name, int def) {
        Integer v = getMaybeInt(name);
        return v != null ? v : def;
    }

    public long getLong(String name, long def) {
        Long v = getMaybeLong(name);
        return v != null ? v : def;
    }

    public Double getMaybeDouble(String name) {
        String key = key(name);
        if (key == null) {
            return null;
        } else if (sharedPreferences.contains(key)) {
            // The value is widened from a float, so it carries only float precision; 0.1 stored
            // comes back as 0.10000000149011612.
            return (double)sharedPreferences.getFloat(key, 0f);
        } else {
            return null;
        }
    }

    public Integer getMaybeInt(String name) {
        String key = key(name);
        if (key == null) {
            return null;
        }

        // Reading the whole map lets any stored Number or numeric string be accepted regardless of
        // the type it was written with; a stored long is narrowed by intValue, so 4294967297
        // becomes 1.
        Object v = sharedPreferences.getAll().get(key);
        if (v instanceof Number) {
            return ((Number)v).intValue();
        } else if (v instanceof String) {
            try {
                return Integer.parseInt((String)v);
            } catch (NumberFormatException ignored) {
                // ignore this
            }
        }
        return null;
    }

    public Long getMaybeLong(String name) {
        String key = key(name);
        if (key == null) {
            return null;
        }

        // Any Number is accepted here too, so a stored float such as 1.9 truncates to 1.
        Object v = sharedPreferences.getAll().get(key);
        if (v instanceof Number) {
            return ((Number)v).longValue();
        } else if (v instanceof String) {
            try {
                return Long.parseLong((String)v);
            } catch (NumberFormatException ignored) {
                // ignore this
            }
        }
        return null;
    }

    public long getMessageCountsUpdatedAtMs() {
        return getLong("messageCountsUpdatedAtMs", 0);
    }

    public String getStatusBarStyle() {
        // Unscoped key, defaulting to "dark" when nothing valid has been stored.
        return sharedPreferences.getString("config.statusBarStyle", "dark");
    }

    public String getString(String name, String def) {
        String key = key(name);
        if (key == null) {
            return def;
        }
        return sharedPreferences.getString(key, def);
    }

    /**
     * This loads persisted settings that we need as early as possible after starting up.
     */
    public void loadCachedSettings() {
        // Holding the lock for all three assignments means a getter never sees a mix of loaded and
        // older values; negative stored values are clamped to 0.
        synchronized (CONFIG_LOCK) {
            breadcrumbsMaxSizeInBytes =
                    Math.max(0, getInt("breadcrumbsMaxSizeInBytes",
                            BREADCRUMBS_MAX_SIZE_IN_BYTES_DEFAULT));
            breadcrumbsMaxItemCount =
                    Math.max(0, getInt("breadcrumbsMaxItemCount",
                            BREADCRUMBS_MAX_ITEM_COUNT_DEFAULT));
            breadcrumbsMaxAgeInSeconds =
                    Math.max(0, getDouble("breadcrumbsMaxAgeInSeconds",
                            BREADCRUMBS_MAX_AGE_IN_SECONDS_DEFAULT));
        }
    }

    public void removeValue(String name) {
        String key = key(name);
        if (key == null) {
            return;
        }
        // Does nothing when the name is player-scoped and no player ID is resolved yet.
        sharedPreferences.edit().remove(key).apply();
    }

    public void storeBoolean(String name, boolean v) {
        String key = key(name);
        if (key == null) {
            return;
        }
        sharedPreferences.edit().putBoolean(key, v).apply();
    }

    public void storeColor(String name, int v) {
        sharedPreferences.edit().putString("config." + name, Integer.toString(v)).apply();
    }

    public void storeDouble(String name, double v) {
        String key = key(name);
        if (key == null) {
            return;
        }
        // Narrowed to float to match getMaybeDouble, which reads it back with getFloat.
        sharedPreferences.edit().putFloat(key, (float)v).apply();
    }

    public void storeInt(String name, int v) {
        String key = key(name);
        if (key == null) {
            return;
        }
        sharedPreferences.edit().putInt(key, v).apply();
    }

    public void storeLong(String name, long v) {
        String key = key(name);
        if (key == null) {
            return;
        }
        sharedPreferences.edit().putLong(key, v).apply();
    }

    public void storeMaybeDouble(String name, Double v) {
        // A null value removes the entry, so a later getMaybeDouble returns null rather than a
        // stale number.
        if (v == null) {
            removeValue(name);
        } else {
            storeDouble(name, v);
        }
    }

    public void storeMaybeInt(String name, Integer v) {
        // A null value removes the entry, so a later getMaybeInt returns null.
        if (v == null) {
            removeValue(name);
        } else {
            storeInt(name, v);
        }
    }

    public void storeStatusBarStyle(String v) {
        // Values other than "dark" and "light" are ignored, keeping the stored style at its
        // previous value; v must not be null since equals is called on it.
        if (v.equals("dark") || v.equals("light")) {
            sharedPreferences.edit().putString("config.statusBarStyle", v).apply();
        }
    }

    public void storeString(String name, String v) {
        String key = key(name);
        if (key == null) {
            return;
        }
        sharedPreferences.edit().putString(key, v).apply();
    }

    public void updateBreadcrumbsMaxAgeInSeconds(double breadcrumbsMaxAgeInSeconds) {
        synchronized (CONFIG_LOCK) {
            // The parameter shadows the static field; it is clamped so -5 becomes 0, persisted,
            // then published through the qualified static name, all under the lock.
            breadcrumbsMaxAgeInSeconds = Math.max(0, breadcrumbsMaxAgeInSeconds);
            storeDouble("breadcrumbsMaxAgeInSeconds", breadcrumbsMaxAgeInSeconds);
            PersistedConfig.breadcrumbsMaxAgeInSeconds = breadcrumbsMaxAgeInSeconds;
        }
    }

    public void updateBreadcrumbsMaxItemCount(int breadcrumbsMaxItemCount) {
        synchronized (CONFIG_LOCK) {
            // Same clamp, store and publish order as the age limit, so the stored and in-memory
            // counts match.
            breadcrumbsMaxItemCount = Math.max(0, breadcrumbsMaxItemCount);
            storeInt("breadcrumbsMaxItemCount", breadcrumbsMaxItemCount);
            PersistedConfig.breadcrumbsMaxItemCount = breadcrumbsMaxItemCount;
        }
    }

    public void updateBreadcrumbsMaxSizeInBytes(int breadcrumbsMaxSizeInBytes) {
        synchronized (CONFIG_LOCK) {
            // Same clamp, store and publish order, so a negative size such as -1 is stored and
            // served as 0.
            breadcrumbsMaxSizeInBytes = Math.max(0, breadcrumbsMaxSizeInBytes);
            storeInt("breadcrumbsMaxSizeInBytes", breadcrumbsMaxSizeInBytes);
            PersistedConfig.breadcrumbsMaxSizeInBytes = breadcrumbsMaxSizeInBytes;
        }
    }

    public void updateHasDeviceSupportInteraction(boolean hasSupportInteraction) {
        // Writes the global "hasDeviceSupportInteraction" key, which is separate from the
        // player-scoped "hasSupportInteraction".
        storeBoolean("hasDeviceSupportInteraction", hasSupportInteraction);
    }

    public void updateMessageCountsUpdatedAtMs(long messageCountsUpdatedAtMs) {
        // Player-scoped, so the timestamp is silently dropped while no player ID is resolved.
        storeLong("messageCountsUpdatedAtMs", messageCountsUpdatedAtMs);
    }
}
