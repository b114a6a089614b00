package com.pelvotix.firebase.bridge;

public final class R {
    private R() {
    }
}
