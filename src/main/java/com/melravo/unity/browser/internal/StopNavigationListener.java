/*
 * Single-method callback asked to stop an in-progress page navigation.
 */
package com.melravo.unity.browser.internal;

public interface StopNavigationListener {
    void stopNavigation();
}
