// Stand-in for the Ogury 5.x SDK's error: a code (the ones the stand-in reports are named here)
// and a message.
package com.ogury.core;

public class OguryError extends Exception {
    public static final int NO_FILL = 1;
    public static final int NOT_STARTED = 2;
    public static final int NOT_LOADED = 3;
    public static final int SHOW_FAILED = 4;
    public static final int AD_EXPIRED = 5;
    private final int errorCode;

    public OguryError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
