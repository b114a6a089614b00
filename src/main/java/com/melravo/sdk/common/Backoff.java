/*
 * Turns a count of consecutive failures into a wait; every method shares one lock.
 */
package com.melravo.sdk.common;

/**
 * Exponential backoff: each increment doubles the delay, from baseSec up to maxSec.
 */
public class Backoff {
    private final int baseSec;
    private final int maxSec;
    private int attempts;

    public Backoff(int baseSec, int maxSec) {
        this.baseSec = baseSec;
        this.maxSec = maxSec;
    }

    public synchronized void increment() {
        attempts++;
    }

    public synchronized void reset() {
        attempts = 0;
    }

    public synchronized long nextDelayMillis() {
        long seconds = baseSec;
        // Doubling starts from the second attempt: with base 2 and max 60, attempts 0 or 1 give 2
        // s, 3 gives 8 s, 6 onwards 60 s. Stopping at maxSec also keeps seconds from overflowing.
        for (int i = 1; i < attempts && seconds < maxSec; i++) {
            seconds *= 2;
        }
        return Math.min(seconds, maxSec) * 1000L;
    }
}
