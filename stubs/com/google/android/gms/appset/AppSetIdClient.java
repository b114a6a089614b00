// Stand-in for Google Play services' app set id client: an app-scoped id, made on first request
// and kept in the app's preferences, unless a run sets a failure.
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppSetIdClient {
    /** Every context a client was made for, for runs to read. */
    public static final List<Context> clientsFor = new ArrayList<>();
    /** What a request's task fails with instead of the id, set by a run; null for none. */
    public static volatile Exception failure;

    private final Context context;

    AppSetIdClient(Context context) {
        synchronized (clientsFor) {
            clientsFor.add(context);
        }
        this.context = context;
    }

    public Task<AppSetIdInfo> getAppSetIdInfo() {
        TaskCompletionSource<AppSetIdInfo> source = new TaskCompletionSource<>();
        try {
            if (failure != null) {
                throw failure;
            }
            SharedPreferences prefs = context.getSharedPreferences("appset_id", Context.MODE_PRIVATE);
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).apply();
            }
            // Always app scope here; Play services may give developer scope instead.
            source.setResult(new AppSetIdInfo(id, AppSetIdInfo.SCOPE_APP));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
