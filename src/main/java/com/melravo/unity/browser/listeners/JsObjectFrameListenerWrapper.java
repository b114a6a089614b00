/*
 * Bridges page JavaScript to a JsObjectFrameListener. Once an instance is exposed to a WebView,
 * scripts can call receiveMessage, which forwards the string to the current listener and logs it.
 */
package com.melravo.unity.browser.listeners;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JsObjectFrameListenerWrapper {

    private JsObjectFrameListener jsObjectFrameListener;

    @JavascriptInterface
    public void receiveMessage(String data) {
        // Messages that arrive before setListener, or after the listener is set to null, are only
        // logged.
        if (jsObjectFrameListener != null) {
            jsObjectFrameListener.onMessageReceive(data);
        }
        Log.i("JsObjectFrameListener", "postMessage data=" + data);
    }

    public void setListener(JsObjectFrameListener jsObjectFrameListener) {
        this.jsObjectFrameListener = jsObjectFrameListener;
    }
}
