package com.pelvotix.tracking;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

/**
 * A source of the app set id, answered through a Task.
 */
public interface AppSetIdProvider {
    /**
     * Answers asynchronously; read the result through the task's listeners.
     */
    Task<AppSetIdData> fetchAppSetId(Activity context);
}
