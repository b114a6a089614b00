/*
 * Callbacks around closing: a boolean query before closing, and a notification after.
 */
package com.melravo.unity.browser.listeners;

public interface CloseBrowserListener {
    boolean onClosingBrowser();
    void onBrowserClosed();
}
