/*
 * Starts the launcher through Game.start and checks that it is PelvotixUnityPlayerActivity and is
 * what UnityPlayer.currentActivity and ToastManager.current report. It also checks that a new
 * intent is forwarded to MessageForwardingService as a RECEIVE intent that keeps its data and
 * extras, and that the activity stops counting as shown once paused.
 */
package net.pelvotix.junes_journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.bridge.ToastManager;
import run.Game;

@RunWith(RobolectricTestRunner.class)
public class PelvotixUnityPlayerActivityTest {

    @Test
    public void launcherStartsThroughTheManifestAndForwardsNewIntents() throws Exception {
        ActivityController<? extends Activity> game = Game.start();
        Activity activity = game.get();
        assertEquals(PelvotixUnityPlayerActivity.class, activity.getClass());
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, ToastManager.current());

        // received is a static list, so it is cleared here; index 0 is then the intent forwarded
        // by the newIntent call below.
        MessageForwardingService.received.clear();
        game.newIntent(new Intent().setData(Uri.parse("game://push")).putExtra("origin", "braze"));
        Intent forwarded = MessageForwardingService.received.get(0);
        // The forwarded intent gets the messaging RECEIVE action, while the extra and the data URI
        // are carried over unchanged.
        assertEquals("com.google.android.c2dm.intent.RECEIVE", forwarded.getAction());
        assertEquals("braze", forwarded.getStringExtra("origin"));
        assertEquals(Uri.parse("game://push"), forwarded.getData());

        // a paused screen no longer counts as shown
        game.pause();
        assertNull(ToastManager.current());
    }
}
