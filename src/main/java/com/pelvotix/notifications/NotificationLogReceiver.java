/*
 * Callbacks that receive Logger output as plain strings, one per log level.
 */
package com.pelvotix.notifications;

public interface NotificationLogReceiver {
    void onReceiveNativeDebugLog(String message);

    void onReceiveNativeWarningLog(String message);

    void onReceiveNativeErrorLog(String message);
}
