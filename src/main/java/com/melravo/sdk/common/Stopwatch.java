package com.melravo.sdk.common;

/**
 * Measures elapsed time; start(label) logs the label, stop() freezes the time and its toString
 * gives it.
 */
public class Stopwatch {
    private final String label;
    private final long startedAt = System.nanoTime();
    /**
     * -1 marks a running stopwatch; toString then measures up to now.
     */
    private long stoppedAt = -1;

    private Stopwatch(String label) {
        this.label = label;
    }

    public static Stopwatch start() {
        return new Stopwatch("");
    }

    public static Stopwatch start(String label) {
        Logger.debug(label);
        return new Stopwatch(label);
    }

    public Stopwatch stop() {
        stoppedAt = System.nanoTime();
        return this;
    }

    @Override
    public String toString() {
        long end = stoppedAt < 0 ? System.nanoTime() : stoppedAt;
        // Truncated to whole milliseconds: 1,500,000 ns gives "1 ms".
        return (label.isEmpty() ? "" : label + ": ") + (end - startedAt) / 1000000 + " ms";
    }
}
