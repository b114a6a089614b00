/*
 * Forwards a launch on to UnityPlayerActivity. onCreate logs a deprecation warning, builds an
 * intent for that activity with animation suppressed, copies over any extras from the intent that
 * started this proxy, and then starts the target. Each Intent method call and the final
 * startActivity go through a static wrapper. Each wrapper writes a SafeDK debug line before making
 * the real call. The real call's result is what onCreate uses.
 */
package net.pelvotix.junes_journey_hidden_object_mystery_game.ci;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayerActivity;

public class UnityPlayerProxyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w("Unity", "UnityPlayerNativeActivity has been deprecated, please update your AndroidManifest to use UnityPlayerActivity instead");
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, UnityPlayerActivity.class);
        // Suppressing animation stops the hop through this proxy from showing an extra transition.
        safedk_Intent_addFlags(intent, Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle extras = safedk_Intent_getExtras(getIntent());
        // getExtras returns null when the launching intent carries no extras, so the copy is
        // skipped in that case.
        if (extras != null) {
             safedk_Intent_putExtras(intent, extras);
        }
        safedk_UnityPlayerProxyActivity_startActivity(this, intent);
    }

    // Logged call wrappers; a null intent yields an empty placeholder object instead of a crash.
    public static Intent safedk_Intent_addFlags(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.addFlags(flags);
    }

    public static Bundle safedk_Intent_getExtras(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getExtras()Landroid/os/Bundle;");
        if (intent == null) {
            return (Bundle) DexBridge.generateEmptyObject("Landroid/os/Bundle;");
        }
        return intent.getExtras();
    }

    public static Intent safedk_Intent_putExtras(Intent intent, Bundle extras) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtras(Landroid/os/Bundle;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtras(extras);
    }

    public static void safedk_UnityPlayerProxyActivity_startActivity(UnityPlayerProxyActivity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lnet/pelvotix/junes_journey_hidden_object_mystery_game/ci/UnityPlayerProxyActivity;->startActivity(Landroid/content/Intent;)V");
        // With a null intent the start is silently skipped, and onCreate finishes without
        // launching the target.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
