/*
 * Gates ContentResolver.registerContentObserver for the Unity Ads package. PimBridge reports and
 * classifies the Uri, and when the resulting category is denied the observer is not registered and
 * receives no change notifications. Uris whose authority maps to no category are always
 * registered.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public class UnityAdsPimBridge {

    public static void contentResolverRegisterContentObserver(ContentResolver targetInstance,
            Uri uri, boolean notifyForDescendents, ContentObserver observer) {
        Logger.d("UnityAdsPim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/UnityAdsPimBridge;->contentResolverRegisterContentObserver(Landroid/content/ContentResolver;Landroid/net/Uri;ZLandroid/database/ContentObserver;)V");
        if (PimBridge.isPIMEnabled("com.unity3d.ads", PimBridge.reportUserDataAccess("com.unity3d.ads", uri, "android.content.ContentResolver.registerContentObserver"))) {
            targetInstance.registerContentObserver(uri, notifyForDescendents, observer);
        }
    }

}
