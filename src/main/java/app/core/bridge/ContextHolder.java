package app.core.bridge;

import android.content.Context;

/**
 * The application context for the protection layer, set at its start (ProviderInitializer).
 */
public class ContextHolder {

    /**
     * Volatile, so a set on one thread is seen by get on another; null until set.
     */
    private static volatile Context context;

    public static Context get() {
        return context;
    }

    public static void set(Context applicationContext) {
        context = applicationContext;
    }
}
