/*
 * Bridges WebView chrome events to a JavaScriptListener and routes file selection through a
 * separate activity. Each JavaScript dialog callback (alert, confirm, prompt, beforeunload) and
 * each console message is logged, forwarded to the listener when one is set, and then given to the
 * default WebChromeClient handling. For file choosing, onShowFileChooser keeps the WebView's
 * callback in _filePathCallback, registers a receiver for FILE_CHOOSE_RESPONSE_ACTION and starts
 * InvisibleFileChooserActivity with the chooser intent as an extra. The receiver later passes the
 * returned Uris, or null, to that stored callback, clears it and unregisters itself.
 */
package com.melravo.unity.browser.clients;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.melravo.unity.browser.InvisibleFileChooserActivity;
import com.melravo.unity.browser.listeners.JavaScriptListener;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

import y5pJw4.tgUMJ4.ReceiverRegistrar;

public class CustomWebChromeClient extends WebChromeClient {
    private static final String TAG = "CustomWebChromeClient";
    /**
     * Optional; when null, events are still logged and handled by default but not forwarded.
     */
    private JavaScriptListener javaScriptListener;

    /**
     * Written by onShowFileChooser and completed and cleared by the receiver; a second chooser
     * request before a response arrives overwrites the stored callback.
     */
    private ValueCallback<Uri[]> _filePathCallback;

    /**
     * Action the response receiver filters on; on Android 13 and later it is registered as not
     * exported, so broadcasts from other apps are not delivered to it.
     */
    public static final String FILE_CHOOSE_RESPONSE_ACTION =
            "com.melravo.unity.browser.FILE_CHOOSE_RESPONSE_ACTION";

    /**
     * Extra key under which the response broadcast carries the chosen files as a Parcelable
     * ArrayList of Uri.
     */
    public static final String FILE_CHOOSE_RESPONSE_KEY = "fileChooseResponseKey";

    public void setJavaScriptListener(final JavaScriptListener javaScriptListener) {
        this.javaScriptListener = javaScriptListener;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Log.i(TAG, "onJsAlert, url: " + url + ", message: " + message);
        if (javaScriptListener != null) {
            javaScriptListener.onJavaScriptAlert(message, url);
        }
        // The listener is only notified and never answers result; returning the superclass value
        // leaves the dialog to the WebView's default behaviour.
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        Log.i(TAG, "onJsConfirm, url: " + url + ", message: " + message);
        if (javaScriptListener != null) {
            javaScriptListener.onJavaScriptConfirm(message, url);
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Log.i(TAG, "onJsPrompt, url: " + url + ", message: " + message + ", defaultValue: " + defaultValue);
        if (javaScriptListener != null) {
            javaScriptListener.onJavaScriptPrompt(message, url, defaultValue);
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
        Log.i(TAG, "onJsBeforeUnload, url: " + url + ", message: " + message);
        if (javaScriptListener != null) {
            javaScriptListener.onJavaScriptBeforeUnload(message, url);
        }
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.i(TAG, "shouldOverrideUrlLoading");
        // Forwarding needs both a listener and a message; in every case the message still reaches
        // the default handler.
        if (javaScriptListener != null && consoleMessage != null) {
            Log.i(TAG, "shouldOverrideUrlLoading, " + "message: " + consoleMessage.message() + ", sourceId: "
                    + consoleMessage.sourceId() + ", lineNumber: " + consoleMessage.lineNumber());
            javaScriptListener.onJavaScriptLogReceived(consoleMessage.message(),
                    consoleMessage.sourceId(), consoleMessage.lineNumber());
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {

        Log.i(TAG, "onShowFileChooser");

        _filePathCallback = filePathCallback;

        Intent fileChooseRequest = getFileChooserIntent(fileChooserParams);

        // Create request broadcast receiver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 (TIRAMISU) an export flag has to be passed when registering at
            // runtime, hence the two branches. Each call registers a fresh receiver that handles
            // one response and then removes itself.
            ReceiverRegistrar.registerReceiver(webView.getContext(), new FileChooseResponseBroadcastReceiver(webView.getContext()),
                    new IntentFilter(FILE_CHOOSE_RESPONSE_ACTION),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            //noinspection UnspecifiedRegisterReceiverFlag
            ReceiverRegistrar.registerReceiver(webView.getContext(), new FileChooseResponseBroadcastReceiver(webView.getContext()),
                    new IntentFilter(FILE_CHOOSE_RESPONSE_ACTION));
        }

        // Send intent to launch activity
        Intent fileChooserIntent = new Intent(webView.getContext(), InvisibleFileChooserActivity.class);
        // The chooser request built from the page's params travels under the key
        // "fileChooserIntent", so this key and the activity reading it must agree.
        fileChooserIntent.putExtra("fileChooserIntent", fileChooseRequest);
        safedk_Context_startActivity(webView.getContext(), fileChooserIntent);

        // Returning true tells the WebView that this client will answer filePathCallback; the
        // receiver does so, with null when no files come back.
        return true;
    }

    private Intent getFileChooserIntent(FileChooserParams fileChooserParams) {
        return fileChooserParams.createIntent();
    }

    /**
     * Inner and non-static so it can reach the enclosing client's _filePathCallback.
     */
    private class FileChooseResponseBroadcastReceiver extends BroadcastReceiver {

        /**
         * Context used for registration, kept so unregistering uses the same context rather than
         * the one given to onReceive.
         */
        private final Context _context;

        public FileChooseResponseBroadcastReceiver(Context context) {
            _context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<Parcelable> filePaths = intent.getParcelableArrayListExtra(FILE_CHOOSE_RESPONSE_KEY);

            // A missing extra and an empty list both count as no selection and give null. Example:
            // a list of two Uris becomes a two-element array in the same order.
            if (filePaths != null && filePaths.size() > 0) {
                Uri[] filePathsArray = new Uri[filePaths.size()];

                for (int i = 0; i < filePaths.size(); i++) {
                    // Each element is cast to Uri; any other Parcelable type here would throw
                    // ClassCastException.
                    filePathsArray[i] = (Uri) filePaths.get(i);
                }
                _filePathCallback.onReceiveValue(filePathsArray);
                // Both branches clear the callback and unregister, so each receiver completes one
                // response.
                _filePathCallback = null;
                ReceiverRegistrar.unregisterReceiver(_context, this);
            } else {
                _filePathCallback.onReceiveValue(null);
                _filePathCallback = null;
                ReceiverRegistrar.unregisterReceiver(_context, this);
            }
        }
    }

    /**
     * Logs through Logger and then starts the activity; a null intent is dropped instead of being
     * passed to startActivity.
     */
    public static void safedk_Context_startActivity(Context ctx, Intent i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (i == null) return;
        ctx.startActivity(i);
    }
}
