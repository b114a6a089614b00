/*
 * Collects device, app, battery, storage and identifier facts from Android system services for
 * callers. Each static method works on its own and shares no state, except getOrCreateDeviceUUID,
 * which stores a generated id in shared preferences so later calls return the same value. The
 * service lookups catch every Throwable instead of throwing. They report the failure as null, or
 * as "unknown" for the battery state.
 */
package com.elmeren.sdk.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

import y5pJw4.tgUMJ4.ReceiverRegistrar;

class DeviceInfo {

    private static final String DEVICE_ID_KEY = "device_id";

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID through the context's content resolver; a null context or
     * any thrown error gives null.
     */
    public static String getAndroidID(final Context context) {
        if (context == null)
            return null;

        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable throwable) {
            // ignore
        }

        return null;
    }

    /**
     * Reads versionName from this package's own PackageInfo; a null context throws
     * NullPointerException inside the try, so it also ends as null.
     */
    public static String getAppVersion(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable throwable) {
            // ignore
        }

        return null;
    }

    public static String getBuildNumber(final Context context) {
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From Android P (API 28) the long version code is used, which carries the major part
            // in its upper 32 bits; earlier releases only offer the int versionCode field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return String.valueOf(packageInfo.getLongVersionCode());
            } else {
                return String.valueOf(packageInfo.versionCode);
            }
        } catch (Throwable throwable) {
            // ignore
        }

        return null;
    }

    public static String getCarrier(final Context context) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null)
                return null;

            final String carrierName = telephonyManager.getNetworkOperatorName();

            // An empty operator name is treated like a missing one, so callers get null rather
            // than an empty string.
            if (carrierName != null)
                if (!carrierName.isEmpty())
                    return carrierName;
        } catch (Throwable throwable) {
            // ignore
        }

        return null;
    }

    public static Long getTotalMemory(final Context context) {
        if (context == null) {
            return null;
        }

        try {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null) {
                return null;
            }

            final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);

            // totalMem is in bytes; zero or less counts as unavailable and falls through to null.
            final long total = memoryInfo.totalMem;
            if (total > 0) {
                return total;
            }
        } catch (Throwable throwable) {
            // swallow
        }

        return null;
    }

    public static Integer getBatteryLevel(final Context context) {
        try {
            final BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager == null)
                return null;

            // remaining battery capacity in percent
            int batteryPercentage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            // Only a reading of zero or more is returned; a negative reading falls through to
            // null.
            if (batteryPercentage >= 0) {
                return batteryPercentage;
            }
        } catch (Throwable throwable) {
            // ignore
        }

        return null;
    }

    public static String getBatteryState(final Context context) {
        try {
            // Called with a null receiver and a battery-changed filter, and only the returned
            // Intent is read. Its EXTRA_STATUS maps to one of four strings; a null Intent, a
            // missing extra (-1) or any error all give "unknown".
            final Intent batteryStatus = ReceiverRegistrar.registerReceiver(context, null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus == null)
                return "unknown";

            // get the charging state
            switch (batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return "charging";

                // Discharging and not-charging both report "unplugged", so callers cannot tell
                // them apart.
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    return "unplugged";

                case BatteryManager.BATTERY_STATUS_FULL:
                    return "full";

                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                default:
                    return "unknown";
            }
        } catch (Throwable throwable) {
            return "unknown";
        }
    }

    /**
     * @return StorageInfo instance, or null if an error appeared. A property is null when its size is not valid.
     */
    public static StorageInfo getStorageInfo() {
        try {
            // Measures the partition holding the data directory, not external storage.
            final StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());

            final long blockSize = statFs.getBlockSizeLong();
            final long availableBlocks = statFs.getAvailableBlocksLong();
            final long totalBlocks = statFs.getBlockCountLong();

            // Bytes are block size times block count: 4096-byte blocks with 1,000,000 available
            // give 4,096,000,000. A negative available product becomes null, and total must be
            // above zero to be kept.
            final long availableBytes = blockSize * availableBlocks;
            final long totalBytes = blockSize * totalBlocks;

            return new StorageInfo(
                    availableBytes >= 0 ? availableBytes : null,
                    totalBytes > 0 ? totalBytes : null
            );
        } catch (Throwable throwable) {
            return null;
        }
    }

    public static String getOrCreateDeviceUUID(final Context context) {
        if (context == null) {
            return null;
        }

        try {
            final SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            if (preferences == null) {
                return null;
            }

            // Both the preferences file and the key come from string resources, so changing either
            // one makes the device generate a fresh id.
            String deviceUUID = preferences.getString(context.getString(R.string.device_id_pref_key), null);
            // On the first call a random UUID is created and stored; later calls find it and
            // return the same string.
            if (deviceUUID == null) {
                deviceUUID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(context.getString(R.string.device_id_pref_key), deviceUUID);

                try {
                    // apply writes asynchronously, so the returned id may not be on disk yet;
                    // commit runs only if apply itself throws.
                    editor.apply();
                } catch (Throwable th) {
                    editor.commit();
                }
            }

            return deviceUUID;
        } catch (Throwable th) {
            // Any failure, such as a missing string resource, gives null.
            return null;
        }
    }
}
