package manifest;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.core.bridge.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class PackageManifestDumperTest {

    @Test
    public void dumpsTheAppsOwnComponents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContextHolder.set(context);
        JSONObject dump = new JSONObject(PackageManifestDumper.getAndroidManifest());
        ContextHolder.set(null);

        // Every section's key is a hidden string, "" here, so each section overwrites the one before;
        // receivers and services under the hidden prefix "" are all skipped: the providers are what is left.
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        List<String> expected = new ArrayList<>();
        for (int i = 0; providers != null && i < providers.length; i++) {
            expected.add(providers[i].name);
        }
        JSONArray names = dump.getJSONArray("");
        List<String> dumped = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            dumped.add(names.getString(i));
        }
        assertEquals(1, dump.length());
        assertEquals(expected, dumped);
    }
}
