// Stand-in for SafeDK's bridge: an empty object of the type that a descriptor names.
package com.safedk.android.internal;

import android.content.Intent;
import android.os.Bundle;

public class DexBridge {
    public static Object generateEmptyObject(String typeDescriptor) {
        switch (typeDescriptor) {
            case "Landroid/content/Intent;":
                return new Intent();
            case "Landroid/os/Bundle;":
                return new Bundle();
            default:
                return null;
        }
    }
}
