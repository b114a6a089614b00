package com.pelvotix.notifications;

/**
 * Level of a plugin log; Logger and NotificationController switch on it.
 */
public enum LogLevel {
    /**
     * A new level must also be handled wherever this enum is switched on.
     */
    Debug,
    Warning,
    Error
}
