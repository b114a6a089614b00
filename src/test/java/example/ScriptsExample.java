package example;

import android.app.Activity;

import com.pelvotix.services.erroranalytics.facade.EAFacade;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import run.ErrorAnalyticsRun;
import run.Game;

/**
 * The game scripts' part, as the README's example command runs it: the game activity is started
 * through the manifest, then each plugin API is called as the C# scripts call it through JNI.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptsExample {

    private Activity game;

    @Before
    public void startGame() throws Exception {
        game = Game.start().get();
        System.out.println("game started: " + game.getClass().getName()
                + ", UnityPlayer.currentActivity set: " + (UnityPlayer.currentActivity == game));
    }

    @Test
    public void gameRuns() {
        System.out.println("the game's activity is resumed: " + !game.isFinishing());
    }

    // local notifications

    // error analytics

    @Test
    public void errorAnalytics() throws Exception {
        // EAFacade.initErrorAnalytics(activity, apiKey, gameUserId, version, technicalVersion, bundleId),
        // uploading to the stand-in error service
        ErrorAnalyticsRun.init(game);
        ErrorAnalyticsRun.service.clear();
        System.out.println("EAFacade.isInitialized: " + EAFacade.isInitialized());
        EAFacade.setSBSDeviceId("device-1");
        EAFacade.setSBSUserId("sbs-user-1");
        EAFacade.setIsInForeground(true);
        EAFacade.addBreadcrumb("level 12 started");
        EAFacade.addBreadcrumb("booster used");
        EAFacade.reportError(new IllegalStateException("scripted check failed"));
        ErrorAnalyticsRun.awaitUploads();
        System.out.println("the error service received: " + ErrorAnalyticsRun.service.received());
    }

    // game services

    // browser

    // support SDK

    // mediation

    // ad screens and detectors
}
