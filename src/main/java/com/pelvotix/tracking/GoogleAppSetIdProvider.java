/*
 * Fetches the app set id through Google Play services and hands it back as a Task of AppSetIdData
 * that carries the id and its scope.
 */
package com.pelvotix.tracking;

import android.app.Activity;

import com.google.android.gms.appset.AppSet;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

/**
 * A provider of the app set id through Google Play services.
 */
public class GoogleAppSetIdProvider implements AppSetIdProvider {
    @Override
    public Task<AppSetIdData> fetchAppSetId(Activity context) {
        // The completion source lets the returned task hold the converted value, not the raw info.
        TaskCompletionSource<AppSetIdData> result = new TaskCompletionSource<>();
        // On success the id and scope are wrapped. On failure the client's exception passes
        // unchanged to the returned task.
        AppSet.getClient(context).getAppSetIdInfo()
                .addOnSuccessListener(info -> result.setResult(new AppSetIdData(info.getId(), info.getScope())))
                .addOnFailureListener(result::setException);
        return result.getTask();
    }
}
