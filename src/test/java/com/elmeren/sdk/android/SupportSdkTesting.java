package com.elmeren.sdk.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.webkit.WebView;

import com.elmeren.api.SupportApi;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/**
 * For the support SDK's tests and the scripts example: a fresh SDK state (all of it is static and
 * outlives a test), the stand-in API that the run trusts, and waiting on the SDK's threads.
 */
public class SupportSdkTesting {
    /**
     * The same value goes to SupportApi and to ElmerenSdk.initialize, so the two agree.
     */
    public static final String TOKEN = "sdk-token";

    /** Clears the SDK's state and starts a stand-in API whose key this run trusts. */
    public static SupportApi start() throws Exception {
        // Clearing first keeps state left by an earlier test out of this one.
        clear();
        SupportApi api = new SupportApi(TOKEN);
        // This sets the JVM-wide default for every later HttpsURLConnection, including connections
        // opened on the SDK's threads.
        HttpsURLConnection.setDefaultSSLSocketFactory(api.clientTrust());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // the device is online over Wi-Fi
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The capabilities are attached to the active network, which is the one a connectivity
        // check looks up.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        return api;
    }

    /** The SDK as a fresh process has it. */
    public static void clear() {
        // reset() runs first, and each field below is then set to the value a fresh process has.
        ElmerenSdk.reset();
        ElmerenSdk.initialized = false;
        ElmerenSdk.appContext = null;
        ElmerenSdk.token = null;
        ElmerenSdk.domain = null;
        ElmerenSdk.deviceId = null;
        ElmerenSdk.sdkApiDomain = null;
        ElmerenSdk.eventListener = null;
        ElmerenSdk.settingsFetcher = null;
        ElmerenSdk.eventPoller = null;
        ElmerenSdk.retentionTracker = null;
        ElmerenSdk.pushTokenSender = null;
        ElmerenSdk.isSdkOpen = false;
        // A fresh process counts as being in the foreground, so this starts true.
        ElmerenSdk.isInForeground = true;
        ElmerenSdk.notificationsEnabled = false;
        ElmerenSdk.unreadMessageCount = 0;
        ElmerenSdk.unansweredMessageCount = 0;
        ElmerenSdk.supportActivity.set(null);
        // This is called only to drain any pending configuration, and its result is dropped.
        ElmerenSdk.takePendingSupportViewConfiguration();
        ElmerenNotificationManager.resetPendingNotificationAction();
    }

    /** Builds the help-center screen that the SDK has just started. */
    public static ActivityController<SupportViewActivity> startedSupportView() {
        // Idling first runs any startActivity posted to the main looper, so the intent is there to
        // take.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(SupportViewActivity.class, started).setup();
    }

    /** The URL of the page that the help-center screen shows. */
    public static String shownUrl(ActivityController<SupportViewActivity> screen) {
        WebView page = screen.get().findViewById(R.id.webview);
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Runs the main looper, its clock 100 ms a step, until done holds (at most 10 s). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock time, not looper time: each step moves the looper 100 ms but
        // takes only about 10 ms of real time.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the support SDK");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The short real sleep lets the SDK's background threads make progress between steps.
            Thread.sleep(10);
        }
        // A last idle runs whatever is due at the moment done turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
