/*
 * Navigation callbacks: a boolean start hook given the target, then success, or failure with an
 * error code and description.
 */
package com.melravo.unity.browser.listeners;

public interface PageNavigationListener {
    boolean onPageNavigationStarted(String navigationTarget);

    void onPageNavigationSuccess(String url);

    void onPageNavigationFailed(String url, int errorCode, String errorDescription);
}
