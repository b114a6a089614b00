/*
 * Exposes postMessage to page JavaScript and relays each received string, after logging it, to a
 * JavaScriptEventListener.
 */
package com.melravo.unity.browser.clients;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.melravo.unity.browser.listeners.JavaScriptEventListener;

public class JavaScriptEventInterface {
    private static final String TAG = "JSEventInterface";
    private final JavaScriptEventListener javaScriptEventListener;

    public JavaScriptEventInterface(final JavaScriptEventListener javaScriptEventListener) {
        this.javaScriptEventListener = javaScriptEventListener;
    }

    /**
     * Calls from JavaScript arrive on a WebView background thread, not the main thread; with a
     * null listener the data is dropped.
     */
    @JavascriptInterface
    public void postMessage(String data) {
        Log.i(TAG, "postMessage get called, with data: " + data);
        if (javaScriptEventListener != null) {
            javaScriptEventListener.postMessage(data);
        }
    }
}
