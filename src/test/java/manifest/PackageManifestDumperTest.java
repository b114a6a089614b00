package manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.core.bridge.ContextHolder;
import net.pelvotix.junes_journey.SharedDataContentProvider;

@RunWith(RobolectricTestRunner.class)
public class PackageManifestDumperTest {

    /**
     * The context is read from the holder, not from Robolectric, so the test also checks that
     * starting the provider filled the holder.
     */
    @Test
    public void dumpsTheAppsOwnComponents() throws Exception {
        // Android creates the app's content provider first; it starts the layer, which keeps the context
        Robolectric.setupContentProvider(SharedDataContentProvider.class);
        Context context = ContextHolder.get();
        JSONObject dump = new JSONObject(PackageManifestDumper.getAndroidManifest());
        // Cleared so the next test in this JVM starts with no held context; the local copy is
        // still used for the package manager below.
        ContextHolder.set(null);

        // Every section's key is a hidden string, "" here, so each section overwrites the one before;
        // receivers and services under the hidden prefix "" are all skipped: the providers are what is left.
        List<String> providers = new ArrayList<>();
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            providers.add(provider.name);
        }
        assertTrue(providers.contains("net.pelvotix.junes_journey.SharedDataContentProvider"));
        JSONArray names = dump.getJSONArray("");
        List<String> dumped = new ArrayList<>();
        for (int i = 0; i < names.length(); i++) {
            dumped.add(names.getString(i));
        }
        assertEquals(1, dump.length());
        // List equality also compares order, so the dump must list the providers in the package
        // manager's order.
        assertEquals(providers, dumped);
    }
}
