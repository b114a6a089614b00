package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;

import com.elmeren.api.SupportApi;
import com.elmeren.sdk.android.ElmerenEventListener;
import com.elmeren.sdk.android.ElmerenPlayer;
import com.elmeren.sdk.android.ElmerenSdk;
import com.elmeren.sdk.android.InitializeOptions;
import com.elmeren.sdk.android.NotificationOpenedActivity;
import com.elmeren.sdk.android.PushTokenType;
import com.elmeren.sdk.android.SupportSdkTesting;
import com.elmeren.sdk.android.SupportViewActivity;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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

    @Test
    public void supportSdk() throws Exception {
        SupportApi api = SupportSdkTesting.start();
        api.settings.put("sendPlayerRetention", "always");
        api.queueNotification("player-1", "reply-1", "Support replied", "Tap to read it", "/resources/42");
        api.setMessageCounts("player-1", 1, 0);
        api.addSupportInteraction("player-1");
        ElmerenSdk.setEventListener(new ElmerenEventListener() {
            @Override public void onOpen() { System.out.println("support SDK: onOpen"); }
            @Override public void onClose() { System.out.println("support SDK: onClose"); }
            @Override public void onUpdateUnreadMessageCount(int count) {
                System.out.println("support SDK: unread messages " + count);
            }
        });
        ElmerenSdk.initialize(game, SupportSdkTesting.TOKEN, api.host(), new InitializeOptions().setApiDomain(api.host()));
        ElmerenSdk.enableNotifications();
        ElmerenSdk.registerPushToken("fcm-token-1", PushTokenType.FCM);
        ElmerenSdk.setPlayer(new ElmerenPlayer().setId("player-1").setName("June"));

        ElmerenSdk.openSupport(game);
        ActivityController<SupportViewActivity> helpCenter = SupportSdkTesting.startedSupportView();
        System.out.println("support SDK: help center shows " + SupportSdkTesting.shownUrl(helpCenter));
        ElmerenSdk.close();
        helpCenter.pause().stop().destroy();

        NotificationManager notifications = game.getSystemService(NotificationManager.class);
        SupportSdkTesting.until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        System.out.println("support SDK: notification shown: " + shadowOf(shown).getContentTitle());
        Robolectric.buildActivity(NotificationOpenedActivity.class, shadowOf(shown.contentIntent).getSavedIntent()).setup();
        helpCenter = SupportSdkTesting.startedSupportView();
        System.out.println("support SDK: the tap opened " + SupportSdkTesting.shownUrl(helpCenter));
        helpCenter.pause().stop().destroy();

        SupportSdkTesting.until(() -> !api.pushTokens.isEmpty());
        System.out.println("support SDK: push token at the API: " + api.pushTokens.get(0));
        ElmerenSdk.recordRetention();
        SupportSdkTesting.until(() -> !api.retention.isEmpty());
        System.out.println("support SDK: retention at the API for " + api.retention.get(0).getString("deviceId"));
        SupportSdkTesting.clear();
        api.stop();
    }

    // mediation

    // ad screens and detectors
}
