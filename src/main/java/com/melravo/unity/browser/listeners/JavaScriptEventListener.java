/*
 * Receives string messages posted from page JavaScript through a named object.
 */
package com.melravo.unity.browser.listeners;

public interface JavaScriptEventListener {
    void postMessage(String message);
}
