/*
 * Wraps ContentResolver.openAssetFileDescriptor for the ExoPlayer package. PimBridge reports and
 * classifies the Uri, and the real open runs only when the resulting category is allowed.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.safedk.android.utils.Logger;

import java.io.FileNotFoundException;

public class ExoPlayerPimBridge {

    public static AssetFileDescriptor contentResolverOpenAssetFileDescriptor(ContentResolver targetInstance,
            Uri uri, String mode) throws FileNotFoundException {
        Logger.d("ExoPlayerPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/ExoPlayerPimBridge;->contentResolverOpenAssetFileDescriptor(Landroid/content/ContentResolver;Landroid/net/Uri;Ljava/lang/String;)Landroid/content/res/AssetFileDescriptor;");

        if (!PimBridge.isPIMEnabled("com.google.android.exoplayer", PimBridge.reportUserDataAccess("com.google.android.exoplayer", uri, "android.content.ContentResolver.openAssetFileDescriptor"))) {
            // Denial surfaces as the checked exception that the real method already declares, so
            // existing callers handle it as a missing file.
            throw new FileNotFoundException();
        }

        return targetInstance.openAssetFileDescriptor(uri, mode);
    }

}
