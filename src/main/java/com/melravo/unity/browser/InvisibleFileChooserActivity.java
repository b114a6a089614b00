/*
 * Relays a file-picker request. The activity is started with an Intent carried as a parcelable
 * extra; it replaces that Intent's action, locks the screen to landscape and launches the Intent
 * for a result. When the result arrives, it collects the chosen URIs, taking persistable read
 * permission when the picker offers it, then sends them in a broadcast and finishes. A cancelled,
 * failed or unrelated result still sends the broadcast, with an empty list. Lifecycle callbacks go
 * to ToastManager, and touches pass through the interceptor first.
 */
package com.melravo.unity.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;

import app.bridge.ToastManager;
import app.broadcast.BroadcastHelper;
import motion.TouchEventInterceptor;
import app.text.StringDecoder;

public class InvisibleFileChooserActivity extends Activity {
    /**
     * Lets onActivityResult recognise this activity's own picker result.
     */
    private static final int FILE_CHOOSE_REQUEST_CODE=300;
    private Intent fileChooserIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ToastManager.onActivityCreated(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // On recreation the picker has already been launched, so it is not started again; its
        // result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        // The starting Intent must carry this extra, because the next line dereferences it.
        fileChooserIntent = getIntent().getParcelableExtra(StringDecoder.decode("xqtR"));
        fileChooserIntent.setAction(StringDecoder.decode("xqtY"));
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        safedk_InvisibleFileChooserActivity_startActivityForResult(this, fileChooserIntent, FILE_CHOOSE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Starts empty, so a cancelled, failed or unrelated result still sends an empty list.
        ArrayList<Uri> results = new ArrayList<>();
        if(requestCode == FILE_CHOOSE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Read once from the result flags and applied to each chosen URI.
                boolean persistable = (data.getFlags() & Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) != 0;

                // A multiple selection arrives as ClipData and is handled before the single data
                // URI.
                if (clipData != null && clipData.getItemCount() > 0) {
                    for (int idx = 0; idx < clipData.getItemCount(); idx++) {
                        Uri uri = clipData.getItemAt(idx).getUri();
                        // Persistable read permission keeps the URI readable after this activity
                        // finishes; it can be taken only when the picker granted it as persistable.
                        if (persistable) {
                            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        results.add(uri);
                    }
                } else if (dataString != null) {
                    Uri uri = Uri.parse(dataString);
                    if (persistable) {
                        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    results.add(uri);
                }
            }
        }
        // Sent before finish, whatever the request code or result.
        sendFileChooseResultsBroadcast(results);
        finish();
    }

    private void sendFileChooseResultsBroadcast(ArrayList<Uri> data) {
        Intent intent = new Intent(StringDecoder.decode("xqto"));
        intent.putParcelableArrayListExtra(StringDecoder.decode("xqtc"), data);
        BroadcastHelper.sendBroadcast(this, intent);
    }

    public static void safedk_InvisibleFileChooserActivity_startActivityForResult(InvisibleFileChooserActivity invisibleFileChooserActivity, Intent intent, int requestCode) {
        Logger.d(StringDecoder.decode("xqtx"));
        if (intent == null) {
            return;
        }

        invisibleFileChooserActivity.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean intercepted = TouchEventInterceptor.intercept(ev);
        if (!intercepted) {
            return super.dispatchTouchEvent(ev);
        }
        // An intercepted event returns true, so it is consumed and the default dispatch is
        // skipped.
        return intercepted;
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
        boolean intercepted = TouchEventInterceptor.interceptTouch(event);
        if (!intercepted) {
            return super.onTouchEvent(event);
        }
        return intercepted;
    }
}
