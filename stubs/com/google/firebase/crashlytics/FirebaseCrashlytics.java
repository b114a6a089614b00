// Stand-in for Firebase Crashlytics: keeps each exception recorded.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    /** Every exception recorded, for runs to read. */
    public static final List<Throwable> recorded = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.i("Crashlytics", "recordException " + throwable);
        synchronized (recorded) {
            recorded.add(throwable);
        }
    }
}
