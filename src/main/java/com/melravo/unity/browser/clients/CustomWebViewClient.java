/*
 * Tracks WebView page loads for a PageNavigationListener and forwards window messages from pages
 * to a JsObjectFrameListener. The constructor exposes a JsObjectFrameListenerWrapper to JavaScript
 * as "frameListener", and each onPageStarted injects a script that passes every window "message"
 * event's data, JSON-encoded, to that object's receiveMessage. onPageStarted records the URL and
 * resets shouldNotifyPageListener. onPageFinished reports success once per load and only at full
 * progress, and the error callbacks report failures and block that success when the loading URL
 * itself fails. The listener can veto navigation: a vetoed page start calls stopNavigation, and a
 * vetoed link is handed to an external ACTION_VIEW intent.
 */
package com.melravo.unity.browser.clients;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melravo.unity.browser.internal.StopNavigationListener;
import com.melravo.unity.browser.listeners.JsObjectFrameListener;
import com.melravo.unity.browser.listeners.JsObjectFrameListenerWrapper;
import com.melravo.unity.browser.listeners.PageNavigationListener;
import com.safedk.android.utils.Logger;

public class CustomWebViewClient extends WebViewClient {
    private static final String TAG = "CustomWebViewClient";
    /**
     * The injected script calls receiveMessage on this same name, so the registration and the
     * script must use one value.
     */
    private static final String FRAME_LISTENER = "frameListener";
    private PageNavigationListener pageNavigationListener;
    private final StopNavigationListener stopNavigationListener;
    private JsObjectFrameListenerWrapper jsObjectFrameListenerWrapper;
    /**
     * URL of the latest onPageStarted, compared ignoring case with failing URLs to tell whether an
     * error belongs to the loading page.
     */
    private String urlLoading;
    /**
     * Set at each page start and cleared once success is reported or the loading URL fails at full
     * progress, so at most one success is reported per load.
     */
    private boolean shouldNotifyPageListener = true;

    public CustomWebViewClient(StopNavigationListener stopNavigationListener, WebView webView) {
        this.stopNavigationListener = stopNavigationListener;
        this.jsObjectFrameListenerWrapper = new JsObjectFrameListenerWrapper();
        // Registered in the constructor so the object is already in place before pages load; a
        // WebView only exposes added interfaces to pages loaded after the call.
        webView.addJavascriptInterface(jsObjectFrameListenerWrapper, FRAME_LISTENER);
    }

    public void setPageNavigationListener(PageNavigationListener pageNavigationListener) {
        this.pageNavigationListener = pageNavigationListener;
    }

    public void setJsObjectFrameListener(JsObjectFrameListener jsObjectFrameListener) {
        // The wrapper stays registered and only its listener changes, so the JavaScript interface
        // is never added a second time.
        jsObjectFrameListenerWrapper.setListener(jsObjectFrameListener);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Log.i(TAG, "onPageStarted, url: " + url);
        shouldNotifyPageListener = true;
        this.urlLoading = url;
        // A false return vetoes the page and triggers stopNavigation, but the message script below
        // is still injected.
        if (pageNavigationListener != null &&
                !pageNavigationListener.onPageNavigationStarted(url)) {
            stopNavigationListener.stopNavigation();
        }
        // Injected on every page start because each new document needs its own message listener.
        jsSubscribeToWindowFrameMessage(view);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Log.i(TAG, "onPageFinished, url: " + url);

        if (pageNavigationListener != null && shouldNotifyPageListener) {
            // Calls made below 100 progress are ignored and leave the flag set, so a later call at
            // 100 can still report success.
            if (view.getProgress() == 100) {
                shouldNotifyPageListener = false;
                pageNavigationListener.onPageNavigationSuccess(url);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "onReceivedError, url: " + failingUrl + ", errorCode: " + errorCode
                + ", description: " + description);
        if (pageNavigationListener != null) {
            pageNavigationListener.onPageNavigationFailed(failingUrl, errorCode, description);
            if (view.getProgress() == 100) {
                if (this.urlLoading.equalsIgnoreCase(failingUrl)) {
                    shouldNotifyPageListener = false;
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Log.w(TAG, "onReceivedError, url: " + request.getUrl() + ", errorCode: " + error.getErrorCode()
                + ", description: " + error.getDescription());
        if (pageNavigationListener != null) {
            // This overload fires for subresources as well, so the listener also hears about
            // failed images or scripts; only a match with urlLoading blocks success.
            pageNavigationListener.onPageNavigationFailed(request.getUrl().toString(),
                    error.getErrorCode(), error.getDescription().toString());
            if (view.getProgress() == 100) {
                if (this.urlLoading.equalsIgnoreCase(request.getUrl().toString())) {
                    shouldNotifyPageListener = false;
                }
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        Log.w(TAG, "onReceivedHttpError, url: " + request.getUrl() + ", statusCode: "
                + errorResponse.getStatusCode() + " reason: " + errorResponse.getReasonPhrase());
        if (pageNavigationListener != null) {
            // The HTTP status (for example 404) is passed in the errorCode slot, so one listener
            // method receives both network error codes and HTTP statuses.
            pageNavigationListener.onPageNavigationFailed(request.getUrl().toString(),
                    errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
            if (view.getProgress() == 100) {
                if (this.urlLoading.equalsIgnoreCase(request.getUrl().toString())) {
                    shouldNotifyPageListener = false;
                }
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.i(TAG, "shouldOverrideUrlLoading, url: " + request.getUrl());
        // The listener is asked again for link clicks; a veto sends the URL to an external app
        // instead of loading it here.
        if (pageNavigationListener != null && request.getUrl() != null &&
                !pageNavigationListener.onPageNavigationStarted(request.getUrl().toString())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(request.getUrl());
            try {
                safedk_Context_startActivity(view.getContext(), intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No app handles " + request.getUrl());
            }
            return true;
        }
        // True only for a navigation the listener rejects; otherwise the WebView follows the link.
        return false;
    }

    private void jsSubscribeToWindowFrameMessage(WebView view) {
        // The function wrapper keeps receiveMessage out of the page's global scope, and
        // JSON.stringify turns any structured event.data into a single String for the bridge.
        String jsOverride = "(function() {" +
                "function receiveMessage(event) {\n" +
                FRAME_LISTENER + ".receiveMessage(JSON.stringify(event.data));\n" +
                "}" +
                "window.addEventListener(\"message\", receiveMessage, false);" +
                "})()";
        // A javascript: URL runs the script in the page without navigating away.
        view.loadUrl("javascript:" + jsOverride);
    }

    /**
     * Logs, ignores a null intent, and starts the activity from the WebView's context.
     */
    public static void safedk_Context_startActivity(Context ctx, Intent i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (i == null) return;
        ctx.startActivity(i);
    }
}
