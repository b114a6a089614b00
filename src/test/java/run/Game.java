/*
 * Launches the game the way the system does. It asks the package manager for the launch intent of
 * BuildConfig.APPLICATION_ID, loads the class named by that intent's component, and drives it
 * through create, start and resume with setup, so tests always follow the manifest's launcher.
 */
package run;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.pelvotix.junes_journey_hidden_object_mystery_game.BuildConfig;

/** Starts the game as Android does: the manifest's MAIN/LAUNCHER activity. */
public class Game {

    public static ActivityController<? extends Activity> start() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no MAIN/LAUNCHER activity is declared; the
        // next line would then throw a NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The controller is returned, not just the activity, so callers can later send new intents
        // and pause, stop or destroy it.
        return Robolectric.buildActivity(launcher, launch).setup();
    }
}
