/*
 * Callback interface with empty default bodies, so implementers override only the events they
 * need.
 */
package com.elmeren.sdk.android;

public interface ElmerenEventListener {
    default void onClose() {}
    default void onOpen() {}
    default void onUpdateSignedMetadataTokenExpiration(int expiresInSeconds) {}
    default void onUpdateUnreadMessageCount(int unreadMessageCount) {}
    default void onUpdateUnansweredMessageCount(int unansweredMessageCount) {}
}
