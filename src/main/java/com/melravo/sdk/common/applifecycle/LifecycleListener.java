/*
 * Callback pair for the app moving to the foreground and to the background.
 */
package com.melravo.sdk.common.applifecycle;

public interface LifecycleListener {
    void onForeground();

    void onBackground();
}
