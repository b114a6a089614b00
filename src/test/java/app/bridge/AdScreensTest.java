/*
 * Robolectric test that opens every wrapped ad screen from the manifest and checks the hooks
 * around it. Each resumed screen must become ToastManager.current(). A touch must reach both the
 * TouchEventInterceptor listeners and SafeDK's touch counter. Pausing or destroying the screen
 * must clear current(). The list of class names comes from screens(), and its size is checked
 * before the loop.
 */
package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import motion.TouchEventInterceptor;

/** The 21 ad-SDK screens that the protection layer wraps with its lifecycle and touch hooks. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    /**
     * Six fixed names plus fifteen debugger names built from one prefix and suffix, 21 in all; the
     * empty entry joins the prefix and suffix directly.
     */
    private static List<String> screens() {
        // Copied into an ArrayList because List.of is immutable and the loop below appends to it.
        List<String> screens = new ArrayList<>(List.of(
                "com.applovin.adview.AppLovinFullscreenImmersiveActivity",
                "com.applovin.creative.MaxCreativeDebuggerActivity",
                "com.applovin.creative.MaxCreativeDebuggerDisplayedAdActivity",
                "com.unity3d.services.ads.adunit.AdUnitSoftwareActivity",
                "com.unity3d.services.ads.adunit.AdUnitTransparentSoftwareActivity",
                "com.ogury.ad.interstitial.ui.InterstitialAndroid8TransparentActivity"));
        // Each entry is joined between the same prefix and the "Activity" suffix, for example
        // "Detail" gives the prefix, Detail, then Activity.
        for (String debugger : new String[] {"", "AdUnitDetail", "AdUnitWaterfallsList", "AdUnitsList",
                "AxonEventsList", "CmpNetworksList", "Detail", "MultiAd", "TcfConsentStatusesList", "TcfInfoList",
                "TcfString", "TestLiveNetwork", "TestModeNetwork", "UnifiedFlow", "WaterfallSegments"}) {
            screens.add("com.applovin.mediation.MaxDebugger" + debugger + "Activity");
        }
        return screens;
    }

    @Test
    public void eachScreenOpensFromTheManifestAndReportsItsLifecycleAndTouches() throws Exception {
        List<Activity> seen = new ArrayList<>();
        // The listener records the activity each wrapper carries, so a touch can be matched to its
        // screen.
        TouchEventInterceptor.getInstance().registerForMotionEvents(wrapper -> seen.add(wrapper.getActivity()));
        // The touch counts are static and shared, so they are cleared before and after the test to
        // keep each name's count at exactly one.
        DetectTouchUtils.touches.clear();

        List<String> screens = screens();
        // Catches an entry added to or dropped from screens().
        assertEquals(21, screens.size());
        for (String name : screens) {
            Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
            // Resolving through the package manager proves the screen is declared in the manifest,
            // and its activityInfo gives the class to build.
            ResolveInfo declared = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull(name + " is declared", declared);
            // setup() runs create, start, postCreate, resume and visible, so the screen is resumed
            // before the next check.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(declared.activityInfo.name).asSubclass(Activity.class), intent).setup();
            Activity screen = controller.get();
            assertSame(name + " resumed", screen, ToastManager.current());

            long now = SystemClock.uptimeMillis();
            // A single down event at (5, 5), dispatched through the screen's own
            // dispatchTouchEvent.
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            // remove takes the activity recorded last, which must be this screen. It also keeps
            // the list from growing from one screen to the next.
            assertSame(name + " touch to the interceptor's listeners", screen, seen.remove(seen.size() - 1));
            assertEquals(name + " touch to SafeDK", Integer.valueOf(1), DetectTouchUtils.touches.get(name));

            // Pausing alone must clear current(); stopping or destroying is not needed for that.
            controller.pause();
            assertNull(name + " paused counts as stopped", ToastManager.current());
            // After resume the screen may be current again, so the null check after destroy shows
            // that destroy releases it.
            controller.resume();
            controller.destroy();
            assertNull(name + " destroyed is released", ToastManager.current());
        }
        // Cleared so the static counts do not carry into other tests.
        DetectTouchUtils.touches.clear();
    }
}
