/*
 * Reports how a script run ended: an error message or plain completion.
 */
package com.melravo.unity.browser.listeners;

public interface JavaScriptExecutionListener {
    void onError(String error);
    void onExecuted();
}
