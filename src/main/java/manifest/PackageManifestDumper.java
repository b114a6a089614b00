/*
 * Collects this app's own declared activities, permissions, receivers, services, providers and
 * required features into one JSON string. The public entry point takes the Context from
 * ContextHolder and loads PackageInfo for its own package with the flags mask. Each add helper
 * then writes one array under a decoded key, and it leaves the key out entirely when that section
 * of PackageInfo is null. A missing package or a JSON error makes the public method return null.
 */
package manifest;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.text.StringDecoder;
import app.core.bridge.ContextHolder;

public class PackageManifestDumper {

    /**
     * Each GET_ flag fills the matching PackageInfo array; without it that array stays null and
     * its key is omitted. GET_CONFIGURATIONS is what fills reqFeatures.
     */
    private static final int flags = PackageManager.GET_ACTIVITIES
            | PackageManager.GET_PERMISSIONS
            | PackageManager.GET_PROVIDERS
            | PackageManager.GET_RECEIVERS
            | PackageManager.GET_SERVICES
            | PackageManager.GET_INTENT_FILTERS
            | PackageManager.GET_CONFIGURATIONS;

    private static void addFeatures(JSONObject jsonObject, PackageInfo info) throws JSONException {
        if (info.reqFeatures == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();

        for (FeatureInfo featureInfo : info.reqFeatures) {
            if (featureInfo.name == null) {
                // A FeatureInfo with no name states the required OpenGL ES version, so
                // reqGlEsVersion is formatted with a decoded pattern instead.
                jsonArray.put(String.format(StringDecoder.decode("xtUx"), featureInfo.reqGlEsVersion));
            }
            else {
                jsonArray.put(featureInfo.name);
            }
        }
        jsonObject.put(StringDecoder.decode("xtUo"), jsonArray);
    }

    /**
     * Only NameNotFoundException and JSONException are turned into null; any other exception
     * propagates to the caller.
     */
    public static String getAndroidManifest() {
        Context context = ContextHolder.get();
        try {
            return getAndroidManifest(context);
        } catch (JSONException e) {
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String getAndroidManifest(Context ctx) throws PackageManager.NameNotFoundException, JSONException {
        JSONObject json = new JSONObject();
        PackageManager manager = ctx.getPackageManager();
        // ctx.getPackageName() makes the lookup target this app itself, so NameNotFoundException
        // should not normally occur.
        PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), flags);

        addActivities(json, info);
        addPermissions(json, info);
        addReceivers(json, info);
        addServices(json, info);
        addProviders(json, info);
        addFeatures(json, info);

        return json.toString();
    }

    private static void addActivities(JSONObject jsonObject, PackageInfo info) throws JSONException {
        if (info.activities == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();

        for (ActivityInfo activityInfo : info.activities) {
            // Only class names are recorded; the intent filters requested by the flags are not
            // serialized.
            jsonArray.put(activityInfo.name);
        }
        jsonObject.put(StringDecoder.decode("xtUC"), jsonArray);
    }

    private static void addProviders(JSONObject jsonObject, PackageInfo info) throws JSONException {
        if (info.providers == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();

        for (ProviderInfo providerInfo : info.providers) {
            jsonArray.put(providerInfo.name);
        }
        jsonObject.put(StringDecoder.decode("xtUR"), jsonArray);
    }

    private static void addPermissions(JSONObject jsonObject, PackageInfo info) throws JSONException {
        if (info.permissions == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();

        for (PermissionInfo permissionInfo : info.permissions) {
            // PackageInfo.permissions lists permissions the package defines, not the ones it
            // requests, which live in requestedPermissions.
            jsonArray.put(permissionInfo.name);
        }
        jsonObject.put(StringDecoder.decode("xtUc"), jsonArray);
    }

    private static void addReceivers(JSONObject jsonObject, PackageInfo info) throws JSONException {
        if (info.receivers == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();

        for (ActivityInfo activityInfo : info.receivers) {
            // Receivers whose class name starts with the decoded prefix are skipped; the rest are
            // kept in the order PackageInfo lists them.
            if (activityInfo.name.startsWith(StringDecoder.decode("xtUY"))) continue;
            jsonArray.put(activityInfo.name);
        }
        jsonObject.put(StringDecoder.decode("xtUp"), jsonArray);
    }

    private static void addServices(JSONObject jsonObject, PackageInfo info) throws JSONException {
        if (info.services == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();

        for (ServiceInfo serviceInfo : info.services) {
            // Services are filtered the same way as receivers, with their own decoded prefix.
            if (serviceInfo.name.startsWith(StringDecoder.decode("xtUB"))) continue;
            jsonArray.put(serviceInfo.name);
        }
        jsonObject.put(StringDecoder.decode("xtUN"), jsonArray);
    }

}
