/*
 * Gates ContentResolver.registerContentObserver for the com.vungle package. Registration runs only
 * if isPIMEnabled allows the category that reportUserDataAccess returns for the Uri. A denied call
 * returns without registering and without any signal to the caller.
 */
package com.safedk.android.internal.partials;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public class VunglePimBridge {

    public static void contentResolverRegisterContentObserver(ContentResolver targetInstance,
            Uri uri, boolean notifyForDescendents, ContentObserver observer) {
        Logger.d("VunglePim|SafeDK: Partial-Pim> Lcom/safedk/android/internal/partials/VunglePimBridge;->contentResolverRegisterContentObserver(Landroid/content/ContentResolver;Landroid/net/Uri;ZLandroid/database/ContentObserver;)V");
        if (PimBridge.isPIMEnabled("com.vungle", PimBridge.reportUserDataAccess("com.vungle", uri, "android.content.ContentResolver.registerContentObserver"))) {
            targetInstance.registerContentObserver(uri, notifyForDescendents, observer);
        }
    }

}
