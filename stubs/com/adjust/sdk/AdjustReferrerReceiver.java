// Stand-in for Adjust's install referrer receiver: keeps each broadcast it is handed.
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AdjustReferrerReceiver extends BroadcastReceiver {
    public static final List<Intent> received = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }
}
