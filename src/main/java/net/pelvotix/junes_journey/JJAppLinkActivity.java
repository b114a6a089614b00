/*
 * Entry activity for incoming app links. In a build whose package name lacks a decoded marker, and
 * when PrasUtils finds the matching Pras app installed, it rewrites the link, hands it to that app
 * and closes itself. Otherwise it stores the raw link in AppLinkData; on creation it then also
 * starts the app's own launcher activity. onCreate and onNewIntent make the same decision but
 * finish differently, and only onCreate starts the launcher. Lifecycle and touch callbacks are
 * mirrored to ToastManager and TouchEventInterceptor.
 */
package net.pelvotix.junes_journey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safedk.android.utils.Logger;
import com.pelvotix.sdk.AppLinkData;

import javax.annotation.Nullable;

import motion.TouchEventInterceptor;
import app.text.StringDecoder;
import app.bridge.ToastManager;

public class JJAppLinkActivity extends Activity {

    static final String LOG_TAG = StringDecoder.decode("xBTx");
    static final String PRAS_BUNDLE_ID = StringDecoder.decode("xBTo");
    static final String BUNDLE_ID = StringDecoder.decode("xBTC");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ToastManager.onActivityCreated(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        Intent startUpIntent = getIntent();
        String tag = StringDecoder.decode("xBTl");

        // isRegular is checked again in the else-if, so a regular build without the Pras app only
        // logs and other builds skip logging. Both then fall through to store the link.
        if (isRegular() && isPrasInstalled()) {
            Log.d(tag, StringDecoder.decode("xBT4"));

            Uri deeplinkData = getDeepLinkFromIntent(startUpIntent);
            // deeplinkData may be null, in which case getPrasDeeplink substitutes a fixed URI, so
            // prasDeeplink is never null for the toString below.
            Uri prasDeeplink = getPrasDeeplink(deeplinkData);

            Log.d(tag, StringDecoder.decode("xBTM") + prasDeeplink.toString());
            launchPrasWithDeepLink(prasDeeplink);

            // finishAndRemoveTask also drops this task from recents. The return skips storing the
            // link and starting the launcher activity.
            finishAndRemoveTask();
            return;
        } else if (isRegular()) {
            Log.d(tag, StringDecoder.decode("xBT9"));
        }

        if (startUpIntent != null) {
            extractAppLinkData(startUpIntent.getDataString());
        }

        // getLaunchIntentForPackage can return null, which the helper turns into a no-op.
        safedkActivityStartActivity(this, getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String tag = StringDecoder.decode("xBTD");

        if (isRegular() && isPrasInstalled()) {
            Log.d(tag, StringDecoder.decode("xBTd"));

            Uri deeplinkData = getDeepLinkFromIntent(intent);
            Uri prasDeeplink = getPrasDeeplink(deeplinkData);

            Log.d(tag, StringDecoder.decode("xBTz") + prasDeeplink.toString());
            launchPrasWithDeepLink(prasDeeplink);

            finish();
            return;
        } else if (isRegular()) {
            Log.d(tag, StringDecoder.decode("xBTU"));
        }

        // getDataString returns null when the intent has no data, and that null is passed to
        // AppLinkData unchanged.
        extractAppLinkData(intent.getDataString());
    }

    private boolean isRegular() {
        return !getApplicationContext().getPackageName().contains(StringDecoder.decode("xBTN"));
    }

    public boolean isPrasInstalled() {
        return PrasUtils.hasPrasClientInstalled(this);
    }

    @Nullable
    private Uri getDeepLinkFromIntent(@Nullable Intent intent) {
        Uri uri = null;

        if (intent != null) {
            uri = intent.getData();
        } else {
            logToCrashlytics(StringDecoder.decode("xBTc"));
        }

        if (uri == null) {
            logToCrashlytics(StringDecoder.decode("xBTR"));
        }

        return uri;
    }

    private void logToCrashlytics(String message) {
        Log.e(StringDecoder.decode("xBTq"), message);
        try {
            FirebaseCrashlytics.getInstance().recordException(new Exception(message));
        } catch (Exception ignored) {
        }
    }

    private Uri getPrasDeeplink(@Nullable Uri deeplinkData) {
        if (deeplinkData == null) {
            return Uri.parse(StringDecoder.decode("xBTY"));
        }

        // Only the scheme and authority are replaced, so the path, query and fragment of the
        // original link carry over.
        return deeplinkData
                .buildUpon()
                .scheme(StringDecoder.decode("xBTp"))
                .authority(StringDecoder.decode("xBTB"))
                .build();
    }

    private void launchPrasWithDeepLink(Uri prasDeeplink) {
        Intent intent = new Intent(StringDecoder.decode("xBTA"));

        // Needed because the intent is started from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(prasDeeplink);

        safedkContextStartActivity(getApplicationContext(), intent);
    }

    private void extractAppLinkData(final String deeplink) {
        AppLinkData.set__appLinkData(deeplink);
    }

    public static void safedkContextStartActivity(Context context,Intent intent) {
        Logger.d(StringDecoder.decode("xBTO"));
        if(intent == null) return;
        context.startActivity(intent);
    }

    public static void safedkActivityStartActivity(JJAppLinkActivity jjAppLinkActivity, Intent intent){
        Logger.d(StringDecoder.decode("xBTJ"));
        if(intent == null){
            return;
        }
        jjAppLinkActivity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When the interceptor returns true, the event counts as consumed and the superclass never
        // sees it.
        return TouchEventInterceptor.interceptDispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onDestroy() {
        ToastManager.onActivityDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        ToastManager.onActivityStopped(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        ToastManager.onActivityResumed(this);
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return TouchEventInterceptor.interceptTouchEvent(event) || super.onTouchEvent(event);
    }
}
