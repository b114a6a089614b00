/*
 * Checks the app-link entry point. The activity that handles a browsable VIEW intent for this
 * package is looked up through the manifest, started with a link, and must save that link in
 * AppLinkData and start the launcher activity. A later new intent must replace the saved link.
 */
package net.pelvotix.junes_journey;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelvotix.sdk.AppLinkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JJAppLinkActivityTest {

    @Test
    public void linkIsStoredForTheGameAndTheLauncherOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                .setPackage(context.getPackageName());
        // A VIEW intent with CATEGORY_BROWSABLE, limited to this package, resolves to whatever
        // link activity the manifest declares, so the test is not tied to a class name.
        ResolveInfo resolved = context.getPackageManager().resolveActivity(view, 0);
        Class<? extends Activity> linkActivity =
                Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);

        ActivityController<? extends Activity> link = Robolectric.buildActivity(linkActivity,
                view.setData(Uri.parse("https://links.example/level/7?gift=1"))).setup();
        // the PRAS hand-off needs hidden strings: the link is always kept and the launcher opened
        assertEquals("https://links.example/level/7?gift=1", AppLinkData.get__appLinkData());
        // getNextStartedActivity returns the oldest intent this activity started, which is the
        // hand-off to the launcher.
        Intent started = shadowOf(link.get()).getNextStartedActivity();
        assertEquals(PelvotixUnityPlayerActivity.class.getName(), started.getComponent().getClassName());

        // newIntent delivers a second link to the activity that is already running; the stored
        // value must be overwritten by the newer link.
        link.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/shop")));
        assertEquals("https://links.example/shop", AppLinkData.get__appLinkData());
    }
}
