/*
 * Plain data holder filled field by field; the boxed counts and timestamp stay null when absent.
 */
package com.elmeren.sdk.android;

class ElmerenNotification {
    String id;
    String playerId;
    String title;
    String body;
    OpenPageNotificationAction action;
    Integer unreadMessageCount;
    Integer unansweredMessageCount;
    Integer closeAfterSeconds;
    Long sentAtMs;

    public ElmerenNotification() {}
}
