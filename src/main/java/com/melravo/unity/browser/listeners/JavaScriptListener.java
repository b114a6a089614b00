/*
 * Receives page JavaScript alert, prompt, confirm and before-unload dialogs with their message and
 * URL, plus console logs with line numbers; none return a value.
 */
package com.melravo.unity.browser.listeners;

public interface JavaScriptListener {
    void onJavaScriptAlert(String message, String url);

    void onJavaScriptPrompt(String message, String url, String defaultValue);

    void onJavaScriptConfirm(String message, String url);

    void onJavaScriptBeforeUnload(String message, String url);
    void onJavaScriptLogReceived(String message, String url, int lineNumber);
}
