// Stand-in for the recording library's Unity event tracker: keeps a copy of each event it is handed.
package com.welberix.recordlib_android.event_tracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UnityEventTracker {
    public static final List<HashMap<String, String>> received = new ArrayList<>();

    public static void trackEvent(HashMap<String, String> event) {
        received.add(new HashMap<>(event));
    }
}
