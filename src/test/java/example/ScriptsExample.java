package example;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import com.pelvotix.safedk.SafeDKService;
import com.pelvotix.sdk.AppLinkData;
import com.pelvotix.tracking.AndroidAdId;
import com.pelvotix.tracking.AndroidAppSetId;
import com.pelvotix.services.erroranalytics.facade.EAFacade;
import com.unity3d.player.UnityPlayer;

import net.pelvotix.junes_journey.SharedDataStorageHelper;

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
    @Test
    public void gameServices() throws Exception {
        UnityPlayer.sentMessages.clear();
        AndroidAdId.fetchAdId("Tracking");
        AndroidAppSetId.fetchAppSetId("Tracking", "OnReceivedAppSetId");
        System.out.println("ids sent to Unity: " + UnityPlayer.sentMessages);
        System.out.println("app link: " + AppLinkData.get__appLinkData()
                + ", SafeDK user id: " + new SafeDKService().GetUserId());
        System.out.println("shared data stored: " + SharedDataStorageHelper.put(game, "level", "12")
                + ", read back: " + SharedDataStorageHelper.get(game, "level"));
        // a package-private class, which JNI reaches all the same
        Method trackEvent = Class.forName("com.welberix.Analytics").getMethod("TrackEvent", HashMap.class);
        trackEvent.setAccessible(true);
        trackEvent.invoke(null, new HashMap<>(Map.of("event", "level_up")));
    }

    // browser

    // support SDK

    // mediation

    // ad screens and detectors
}
