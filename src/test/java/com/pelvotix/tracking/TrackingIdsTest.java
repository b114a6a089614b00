/*
 * Tests how AndroidAdId, GoogleAdId and AndroidAppSetId answer Unity scripts. Each answer is
 * checked as a string in UnityPlayer.sentMessages, of the form "Object.Method(argument)". Setup
 * starts the game and resets the message list and the limit and failure fields of
 * AdvertisingIdClient and AppSetIdClient. AndroidAdId keeps a static provider, which the @After
 * method and fetchAdIdInNewProcess set to null by reflection so each fetch starts as in a new
 * process.
 */
package com.pelvotix.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import run.Game;

@RunWith(RobolectricTestRunner.class)
public class TrackingIdsTest {

    @Before
    public void startGame() throws Exception {
        Game.start();
        UnityPlayer.sentMessages.clear();
        AdvertisingIdClient.limitAdTracking = false;
        AdvertisingIdClient.failure = null;
        AppSetIdClient.failure = null;
    }

    /** AndroidAdId answers once per process; each case here is a fresh process, as is the next run. */
    @After
    public void newProcess() throws Exception {
        // The field is static, so set is called with a null target.
        Field provider = AndroidAdId.class.getDeclaredField("provider");
        provider.setAccessible(true);
        provider.set(null, null);
    }

    private void fetchAdIdInNewProcess() throws Exception {
        newProcess();
        AndroidAdId.fetchAdId("Tracking");
    }

    @Test
    public void adIdReachesUnityUnlessTrackingIsLimited() throws Exception {
        fetchAdIdInNewProcess();
        // A second fetch within the same process sends nothing more: two calls give one message.
        AndroidAdId.fetchAdId("Tracking");
        assertEquals(List.of("Tracking.OnReceivedAndroidAdId(" + AdvertisingIdClient.DEVICE_AD_ID + ")"),
                UnityPlayer.sentMessages);

        UnityPlayer.sentMessages.clear();
        AdvertisingIdClient.limitAdTracking = true;
        // With limited ad tracking, AndroidAdId sends no message at all.
        fetchAdIdInNewProcess();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // the older API always answers, with the id
        GoogleAdId.fetchAdId("Ads");
        assertEquals(List.of("Ads.OnReceivedGoogleAdId(" + AdvertisingIdClient.DEVICE_AD_ID + ")"),
                UnityPlayer.sentMessages);
    }

    @Test
    public void fireDevicesReadTheirSettings() throws Exception {
        // With manufacturer "Amazon", the ad id and the limit flag come from Settings.Secure
        // rather than from AdvertisingIdClient.
        ShadowBuild.setManufacturer("Amazon");
        android.content.ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0);
        Settings.Secure.putString(resolver, "advertising_id", "fire-ad-id");
        fetchAdIdInNewProcess();
        AndroidAppSetId.fetchAppSetId("Tracking", "OnAppSetId");
        // no app set id on Fire OS
        assertEquals(List.of("Tracking.OnReceivedAndroidAdId(fire-ad-id)"), UnityPlayer.sentMessages);

        UnityPlayer.sentMessages.clear();
        // Setting limit_ad_tracking to 1 in the settings suppresses the message, as the client's
        // limit flag does elsewhere.
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1);
        fetchAdIdInNewProcess();
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }

    @Test
    public void appSetIdReachesUnityAsOneMessage() throws Exception {
        AndroidAppSetId.fetchAppSetId("Tracking", "OnAppSetId");
        // Two calls give two messages, so, unlike the ad id, the app set id answers every call.
        AndroidAppSetId.fetchAppSetId("Tracking", "OnAppSetId");
        assertEquals(2, UnityPlayer.sentMessages.size());
        String sent = UnityPlayer.sentMessages.get(0);
        assertTrue(sent, sent.startsWith("Tracking.OnAppSetId({"));
        // The argument between the parentheses is a JSON object with scope and id.
        JSONObject data = new JSONObject(sent.substring("Tracking.OnAppSetId(".length(), sent.length() - 1));
        assertEquals(AppSetIdInfo.SCOPE_APP, data.getInt("scope"));
        // A 36-character id, the length of a hyphenated UUID string.
        assertEquals(36, data.getString("id").length());
        // the id stays the same for the app
        assertEquals(sent, UnityPlayer.sentMessages.get(1));
    }

    @Test
    public void aFailureWithoutMessageIsLoggedByName() throws Exception {
        // IOException is created without a message, so the logged text must come from somewhere
        // other than getMessage.
        AdvertisingIdClient.failure = new IOException();
        AppSetIdClient.failure = new IOException();
        fetchAdIdInNewProcess();
        AndroidAppSetId.fetchAppSetId("Tracking", "OnAppSetId");
        assertTrue(UnityPlayer.sentMessages.isEmpty());
        // a device's Log.e throws on a null message
        for (String tag : List.of("AndroidAdId", "AndroidAppSetId")) {
            // Only error-level entries are compared; each tag must have exactly one, holding the
            // exception's class name.
            assertEquals(List.of("java.io.IOException"), ShadowLog.getLogsForTag(tag).stream()
                    .filter(log -> log.type == Log.ERROR).map(log -> log.msg).toList());
        }
    }
}
