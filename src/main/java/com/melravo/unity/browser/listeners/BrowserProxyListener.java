/*
 * Single-method callback notified when an activity has started.
 */
package com.melravo.unity.browser.listeners;

public interface BrowserProxyListener {
    void activityStarted();
}
