/*
 * Declares what a browser dialog must support: loading a URL or raw HTML, running JavaScript with
 * a completion listener, showing, clearing and closing, plus bounds, dim and colors. It also
 * covers a configurable close button. Listener setters carry page events back to the caller:
 * navigation, JavaScript dialogs and logs, frame messages, and named JavaScript bridge objects.
 */
package com.melravo.unity.browser.interfaces;

import com.melravo.unity.browser.listeners.CloseBrowserListener;
import com.melravo.unity.browser.listeners.JavaScriptEventListener;
import com.melravo.unity.browser.listeners.JavaScriptExecutionListener;
import com.melravo.unity.browser.listeners.JavaScriptListener;
import com.melravo.unity.browser.listeners.JsObjectFrameListener;
import com.melravo.unity.browser.listeners.PageNavigationListener;
import com.melravo.unity.browser.models.Rectangle;
import com.melravo.unity.browser.models.Size;

public interface IBrowserDialog {
    // Browser Actions
    void initializeBrowserDialog();
    void setInitialUrl(String url);
    void openUrl(String url);
    void stopCurrentNavigation();
    void loadHtml(String html);
    /**
     * Nothing is returned here; the outcome comes back through the listener's onError(String) or
     * onExecuted().
     */
    void executeJavaScript(String javaScript, JavaScriptExecutionListener listener);
    void clearBrowserView();
    void showBrowser();
    void closeBrowser();
    String getUrl();

    // Browser Properties
    void setWebContentsDebuggingEnabled(Boolean isWebContentsDebuggingEnabled);
    float getDim();
    void setDim(float dim);
    void setActivationBackgroundColor(String backGroundColor);
    String getActivationBackgroundColor();
    void setPageBackgroundColor(String backGroundColor);
    Rectangle getBounds();
    void setBounds(Rectangle bounds);

    // Close Button Actions
    void setCloseBrowserListener(CloseBrowserListener closeBrowserListener);
    void showCloseButton();
    void hideCloseButton();
    void setCloseButtonColorRgb(int r, int g, int b);
    void setCloseButtonColorHex(String colorHex);
    void setCloseButtonImageFromUrl(String imageUrl);
    void setCloseButtonImageFromLocalStorage(String fileName);
    void setCloseButtonDrawable(int drawable);
    void setCloseButtonSize(Size buttonSize);

    // Event Listeners
    void setJsObjectFrameListener(JsObjectFrameListener jsObjectFrameListener);
    void setPageNavigationListener(PageNavigationListener pageNavigationListener);
    void setJavaScriptListener(JavaScriptListener javaScriptListener);
    /**
     * name names the page's JavaScript object whose calls are forwarded to the listener's
     * postMessage.
     */
    void setJavaScriptEventListener(JavaScriptEventListener javaScriptEventCallbacks, String name);
    /**
     * Like setJavaScriptEventListener, this takes a name for a page-side object, but accepts any
     * object instead of a listener.
     */
    void addJavaScriptInterface(Object object, String name);
}
