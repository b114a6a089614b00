/*
 * Calls ElmerenSdk.registerPushToken and recordRetention after writing send settings into
 * PersistedConfig. It then checks what the API server received: nothing under the blocking
 * settings, and one arrival once the setting or a support interaction allows it.
 */
package com.elmeren.sdk.android;

import static com.elmeren.sdk.android.SupportSdkTesting.TOKEN;
import static com.elmeren.sdk.android.SupportSdkTesting.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elmeren.api.SupportApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The server's send policies for push tokens and retention: "never", "support-only" (until the
 * device or player has talked to support) and "always". A send that goes ahead reaches the
 * stand-in well within a second.
 */
@RunWith(RobolectricTestRunner.class)
public class SendPolicyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SupportApi api;
    private PersistedConfig config;

    @Before
    public void loggedIn() throws Exception {
        api = SupportSdkTesting.start();
        // The API's host serves as both the domain and the API domain, so every request the SDK
        // makes goes to the server started in start().
        ElmerenSdk.initialize(app, TOKEN, api.host(), new InitializeOptions().setApiDomain(api.host()));
        ElmerenSdk.setPlayer(new ElmerenPlayer().setId("p1"));
        // The tests write to this config between calls, and each following register or record call
        // is expected to follow the value just stored.
        config = new PersistedConfig(app);
    }

    @After
    public void stopApi() {
        SupportSdkTesting.clear();
        api.stop();
    }

    @Test
    public void aPushTokenGoesOnlyWhenThePolicyAllowsIt() throws Exception {
        config.storeString("sendPushToken", "never");
        ElmerenSdk.registerPushToken("t-never", "fcm");
        config.storeString("sendPushToken", "support-only");
        ElmerenSdk.registerPushToken("t-support-only", "fcm");
        // A send that must not happen leaves nothing to poll for, so the test waits a fixed second
        // before checking that nothing arrived.
        Thread.sleep(1000);
        assertTrue(api.pushTokens.isEmpty());

        config.storeString("sendPushToken", "always");
        ElmerenSdk.registerPushToken("t-always", "fcm");
        // The allowed send completes asynchronously, so until polls while it runs the main looper.
        until(() -> !api.pushTokens.isEmpty());
        // The first received token is t-always, which shows that neither earlier token was sent
        // ahead of it.
        assertEquals("t-always", api.pushTokens.get(0).getString("pushToken"));
    }

    @Test
    public void retentionGoesOnlyWhenThePolicyAllowsIt() throws Exception {
        config.storeString("sendPlayerRetention", "never");
        ElmerenSdk.recordRetention();
        config.storeString("sendPlayerRetention", "support-only");
        ElmerenSdk.recordRetention();
        Thread.sleep(1000);
        assertTrue(api.retention.isEmpty());

        // The setting stays support-only, and recording a support interaction is what lets the
        // third recordRetention through.
        config.storeBoolean("hasSupportInteraction", true);
        ElmerenSdk.recordRetention();
        until(() -> !api.retention.isEmpty());
    }
}
