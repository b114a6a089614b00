package com.melravo.sdk.mediation;

import android.content.Context;

/**
 * What a waterfall is resolved for: the app's context.
 */
public class WaterfallContext {
    final Context context;

    private WaterfallContext(Context context) {
        this.context = context;
    }

    public static WaterfallContext create(Context context) {
        // The application context, so a waterfall never holds an activity alive.
        return new WaterfallContext(context.getApplicationContext());
    }
}
