package example;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

    // game services

    // browser

    // support SDK

    // mediation

    // ad screens and detectors
    @Test
    public void nativeSideProbes() {
        // the layer's start (ProviderInitializer, from the game-services provider) sets the context
        if (app.core.bridge.ContextHolder.get() == null) app.core.bridge.ContextHolder.set(game.getApplicationContext());
        overlay.OverlayDetector.registerOverlayListener();
        System.out.println("biometric status: \"" + biometric.BiometricSupport.checkBiometricStatus()
                + "\", hardware: \"" + biometric.BiometricSupport.checkBiometricHardware() + "\"");
        System.out.println("manifest: " + manifest.PackageManifestDumper.getAndroidManifest());
    }
}
