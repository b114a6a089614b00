// Stand-in for SafeDK's singleton: holds the user id it made for this install.
package com.safedk.android;

import java.util.UUID;

public class SafeDK {
    private static final SafeDK INSTANCE = new SafeDK();

    private final String userId = UUID.randomUUID().toString();

    public static SafeDK getInstance() {
        return INSTANCE;
    }

    public String getUserId() {
        return userId;
    }
}
