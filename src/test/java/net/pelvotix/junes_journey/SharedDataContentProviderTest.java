/*
 * Tests the key-value store that SharedDataStorageHelper reaches through the manifest's content
 * provider. It covers put, get, update and delete by key, a query for every row, a delete with no
 * key, a URI under a different authority, and PrasUtils' check for an installed client package.
 * Every test uses the Robolectric application context.
 */
package net.pelvotix.junes_journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.bridge.ContextHolder;

@RunWith(RobolectricTestRunner.class)
public class SharedDataContentProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storageHelperRoundTripsKeysThroughTheManifestProvider() {
        // ContextHolder is cleared first so the assertion after the put shows that the helper
        // stores the context it was handed.
        ContextHolder.set(null);
        assertTrue(SharedDataStorageHelper.put(context, "level", "12"));
        assertSame(context, ContextHolder.get());
        // A null value is stored and then read back as the empty string, while a key that was
        // never stored reads as null. The "user/id" key also shows that a slash inside a key
        // survives the round trip.
        assertTrue(SharedDataStorageHelper.put(context, "user/id", null));
        assertEquals("12", SharedDataStorageHelper.get(context, "level"));
        assertEquals("", SharedDataStorageHelper.get(context, "user/id"));

        assertTrue(SharedDataStorageHelper.update(context, "level", "13"));
        assertEquals("13", SharedDataStorageHelper.get(context, "level"));
        // update never creates a key
        assertFalse(SharedDataStorageHelper.update(context, "coins", "5"));
        assertNull(SharedDataStorageHelper.get(context, "coins"));

        // A query on the contract's base URI returns one row per stored key: "level" and
        // "user/id", since the failed update never created "coins".
        try (Cursor all = context.getContentResolver().query(SharedDataContract.getContentUri(context), null, null, null, null)) {
            assertEquals(2, all.getCount());
        }
        assertTrue(SharedDataStorageHelper.delete(context, "user/id"));
        // Deleting a key that is already gone returns false rather than succeeding a second time.
        assertFalse(SharedDataStorageHelper.delete(context, "user/id"));
        assertNull(SharedDataStorageHelper.get(context, "user/id"));
        // no delete-all without a key
        assertEquals(0, context.getContentResolver().delete(SharedDataContract.getContentUri(context), null, null));
        assertEquals("13", SharedDataStorageHelper.get(context, "level"));
    }

    @Test
    public void unknownAuthorityIsRefused() {
        // Appending ".ci" gives an authority that no provider in the manifest declares, so the
        // resolver finds no provider and the query returns null.
        Uri variant = Uri.parse("content://" + SharedDataContract.AUTHORITY + ".ci/shared_prefs/level");
        assertNull(context.getContentResolver().query(variant, null, null, null, null));
    }

    @Test
    public void prasClientIsFoundByItsPackage() {
        // The check is false until a package with exactly the name below is installed through the
        // shadow package manager.
        assertFalse(PrasUtils.hasPrasClientInstalled(context));
        PackageInfo pras = new PackageInfo();
        pras.packageName = "net.pelvotix.junesjourney.pras";
        shadowOf(context.getPackageManager()).installPackage(pras);
        assertTrue(PrasUtils.hasPrasClientInstalled(context));
    }
}
