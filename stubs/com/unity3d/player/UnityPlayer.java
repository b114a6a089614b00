// Stand-in for Unity's player view (the engine is not rebuilt): holds the current activity and logs
// what the game's Java side sends to the scripts.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Each UnitySendMessage as "object.method(message)", for runs to read. */
    public static final List<String> sentMessages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    /**
     * Only logs and records; Unity would invoke that GameObject's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
        synchronized (sentMessages) {
            sentMessages.add(gameObject + "." + method + "(" + message + ")");
        }
    }

    public void quit() {
        Log.i("Unity", "quit");
    }

    public void destroy() {
        Log.i("Unity", "destroy");
    }
}
