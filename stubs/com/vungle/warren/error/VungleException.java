// Stand-in for the Vungle 6.x SDK's error: an exception code (the ones the stand-in reports are
// named here).
package com.vungle.warren.error;

public class VungleException extends Exception {
    public static final int CONFIGURATION_ERROR = 1;
    public static final int NO_SERVE = 2;
    public static final int VUNGLE_NOT_INTIALIZED = 3;
    public static final int AD_UNABLE_TO_PLAY = 4;
    private final int code;

    public VungleException(int code) {
        super("vungle error " + code);
        this.code = code;
    }

    public int getExceptionCode() {
        return code;
    }
}
