package app.bridge;

import android.content.ContentProvider;

import app.core.bridge.ContextHolder;

/**
 * The protection layer's early start: content providers are created before Application.onCreate.
 */
public class ProviderInitializer {

    /**
     * Stores the application context, never the provider's own, so ContextHolder holds no
     * component.
     */
    public static void onProviderCreate(ContentProvider provider) {
        ContextHolder.set(provider.getContext().getApplicationContext());
    }
}
