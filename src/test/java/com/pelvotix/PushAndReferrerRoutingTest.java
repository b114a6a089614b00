/*
 * Checks how the app's manifest routes incoming push messages and install-referrer broadcasts to
 * the libraries bundled with the game. Each library class keeps a static list of what it received;
 * clear empties all of them before each test, and each test then sends a message or a broadcast to
 * the app's own package and asserts which lists grew.
 */
package com.pelvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.AdjustReferrerReceiver;
import com.braze.push.BrazeFirebaseMessagingService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.HelpshiftUnity;
import com.prime31.GCMBroadcastReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushAndReferrerRoutingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clear() {
        HelpshiftUnity.pushes.clear();
        com.helpshift.unityproxy.HelpshiftUnity.pushes.clear();
        BrazeFirebaseMessagingService.handled.clear();
        FirebaseMessagingService.handled.clear();
        GCMBroadcastReceiver.received.clear();
        AdjustReferrerReceiver.received.clear();
    }

    @Test
    public void firebaseMessagesGoToHelpshiftOrBrazeAndFirebase() throws Exception {
        // The messaging service is found by resolving the MESSAGING_EVENT intent in this package,
        // so the test runs whichever class the manifest registers.
        String name = context.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()), 0)
                .serviceInfo.name;
        FirebaseMessagingService service = Robolectric.setupService(
                Class.forName(name).asSubclass(FirebaseMessagingService.class));

        Map<String, String> support = Map.of("origin", "helpshift", "issue", "42");
        // A message whose origin is helpshift reaches the Helpshift class only, as the same map
        // instance, and not the proxy class, Braze or the base messaging handler.
        service.onMessageReceived(new RemoteMessage("sender", support));
        assertEquals(1, HelpshiftUnity.pushes.size());
        assertSame(support, HelpshiftUnity.pushes.get(0));
        assertTrue(com.helpshift.unityproxy.HelpshiftUnity.pushes.isEmpty());
        assertTrue(BrazeFirebaseMessagingService.handled.isEmpty());
        assertTrue(FirebaseMessagingService.handled.isEmpty());

        RemoteMessage campaign = new RemoteMessage("sender", Map.of("origin", "braze"));
        service.onMessageReceived(campaign);
        RemoteMessage plain = new RemoteMessage("sender", Map.of());
        // A braze origin and an empty data map both reach Braze and the base handler, in order;
        // Helpshift still holds only the first message.
        service.onMessageReceived(plain);
        assertEquals(java.util.List.of(campaign, plain), BrazeFirebaseMessagingService.handled);
        assertEquals(java.util.List.of(campaign, plain), FirebaseMessagingService.handled);
        assertEquals(1, HelpshiftUnity.pushes.size());
    }

    @Test
    public void pushyBroadcastsGoToPrime31() {
        // Broadcasts without origin pushy are dropped; only the one with it reaches the prime31
        // receiver, its extras intact.
        broadcast(new Intent("pushy.me").putExtra("origin", "other"));
        broadcast(new Intent("pushy.me"));
        assertTrue(GCMBroadcastReceiver.received.isEmpty());
        broadcast(new Intent("pushy.me").putExtra("origin", "pushy").putExtra("message", "hi"));
        assertEquals(1, GCMBroadcastReceiver.received.size());
        assertEquals("hi", GCMBroadcastReceiver.received.get(0).getStringExtra("message"));
    }

    @Test
    public void installReferrerGoesToAdjustAndIsKeptForTheGame() {
        // The referrer goes to Adjust and is also saved under the referrer key in the
        // install_referrer preferences.
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        assertEquals(1, AdjustReferrerReceiver.received.size());
        assertEquals("utm_source=store", AdjustReferrerReceiver.received.get(0).getStringExtra("referrer"));
        assertEquals("utm_source=store", context.getSharedPreferences("install_referrer", Context.MODE_PRIVATE).getString("referrer", null));
    }

    private void broadcast(Intent intent) {
        // Setting the package makes the broadcast explicit to this app; idling the main looper
        // delivers it before the asserts.
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
