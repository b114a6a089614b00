package com.elmeren.sdk.android;

/** The supported kinds of push tokens. */
public enum PushTokenType {
    /** [Firebase Cloud Messaging](https://firebase.google.com/docs/cloud-messaging/) */
    FCM("fcm");

    private final String stringValue;

    /**
     * stringValue is the provider string that callers pass to sendPushToken, for example "fcm".
     */
    PushTokenType(String stringValue) {
        this.stringValue = stringValue;
    }

    /** Returns the actual string value for this enum case. */
    public String stringValue() {
        return stringValue;
    }
}
