// Stand-in for Helpshift's Unity push entry point: keeps each push it is handed.
package com.helpshift;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelpshiftUnity {
    public static final List<Map<String, String>> pushes = new ArrayList<>();

    public static void handlePush(Context context, Map<String, String> data) {
        pushes.add(data);
    }
}
