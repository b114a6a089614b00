/*
 * Checks two notification rules under Robolectric. A notification shown while notifications are
 * off is held back, then posted when they are enabled, and showing the same id again keeps the
 * count at one. A second intent delivered to the already running NotificationOpenedActivity leaves
 * a pending notification action. Each test starts and ends with the static SDK state cleared.
 */
package com.elmeren.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        // The SDK's state is static and lives across tests, so it is cleared first; otherwise a
        // held notification or pending action from one test would reach the next.
        SupportSdkTesting.clear();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void clear() {
        SupportSdkTesting.clear();
    }

    private static ElmerenNotification notification(String id) {
        ElmerenNotification notification = new ElmerenNotification();
        notification.id = id;
        notification.title = "title " + id;
        notification.body = "body " + id;
        return notification;
    }

    @Test
    public void aNotificationHeldWhileDisabledIsShownOnceOnEnable() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        ElmerenNotificationManager.showNotification(app, notification("held"));
        assertEquals(0, shadowOf(manager).size());

        // enableNotifications is given the application through the static appContext field,
        // because this test never calls initialize.
        ElmerenSdk.appContext = app;
        ElmerenSdk.enableNotifications();
        // Enabling posts the notification that was held, so the shadow manager now holds one.
        assertEquals(1, shadowOf(manager).size());
        ElmerenNotificationManager.showNotification(app, notification("held"));
        // Showing the same id again leaves the count at one, so the held copy is posted just once.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void aTapReachingTheOpenTrampolineReadsTheNewIntent() {
        Intent first = new Intent(app, NotificationOpenedActivity.class)
                .putExtra("id", "a").putExtra("title", "A").putExtra("body", "a");
        ActivityController<NotificationOpenedActivity> trampoline =
                Robolectric.buildActivity(NotificationOpenedActivity.class, first).setup();
        // The first intent has no action extra, so nothing is pending after setup.
        assertFalse(ElmerenSdk.hasPendingNotificationAction());

        // newIntent hands a second intent to the same activity instance, and only this one carries
        // the action JSON, so a pending action proves the activity reads the new intent rather
        // than its starting one.
        trampoline.newIntent(new Intent(first).putExtra("id", "b")
                .putExtra("action", "{\"type\":\"OPEN_PAGE\",\"path\":\"/resources/b\"}"));
        assertTrue(ElmerenSdk.hasPendingNotificationAction());
    }
}
