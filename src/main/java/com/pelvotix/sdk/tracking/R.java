package com.pelvotix.sdk.tracking;

public final class R {
    private R() {
    }
}
