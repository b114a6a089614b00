/*
 * Runs the launcher as a test that prints instead of asserting. It shows which activity started,
 * whether ToastManager and UnityPlayer report it, what DetectTouchUtils recorded after one touch,
 * what MessageForwardingService received after one new intent, and what ToastManager reports once
 * the activity is destroyed.
 */
package run;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.firebase.messaging.MessageForwardingService;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bridge.ToastManager;

/** The README's start command: starts the game through the manifest and prints what it did. */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        ActivityController<? extends Activity> game = Game.start();
        Activity activity = game.get();
        System.out.println("launcher activity: " + activity.getClass().getName());
        // Prints true when ToastManager reports this very activity as the one shown.
        System.out.println("resumed (ToastManager): " + (ToastManager.current() == activity));
        System.out.println("Unity view shown: " + (activity.findViewById(android.R.id.content) != null
                && UnityPlayer.currentActivity == activity));
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The whole static map is printed and is not cleared here, so touches left over from
        // earlier tests in the same JVM can appear too.
        System.out.println("touches reported to SafeDK: " + DetectTouchUtils.touches);
        game.newIntent(new Intent().putExtra("origin", "example"));
        System.out.println("intents forwarded to Firebase: " + MessageForwardingService.received);
        // Takes the activity through the rest of its lifecycle; the pause step is already enough
        // to make ToastManager stop reporting it.
        game.pause().stop().destroy();
        System.out.println("after destroy, shown activity: " + ToastManager.current());
    }
}
