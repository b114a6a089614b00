package com.pelvotix.services.erroranalytics.payload.data;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The latest breadcrumbs, oldest first; when the buffer is full the oldest one is dropped. The game
 * adds from its own thread while a crash reads from the crashing one, so every access is synchronized.
 */
public class Breadcrumbs {
    private static final int DEFAULT_BUFFER_SIZE = 50;

    private final LinkedList<String> buffer = new LinkedList<String>();
    private int bufferSize = DEFAULT_BUFFER_SIZE;

    public synchronized void add(String breadcrumb) {
        buffer.addLast(breadcrumb);
        // Trimming after the add means that with size 50, the 51st add drops the oldest.
        trim();
    }

    /**
     * A smaller size drops the oldest breadcrumbs at once; zero or less keeps none.
     */
    public synchronized void setBufferSize(int size) {
        // The clamp matters: with a negative size the trim loop would go on past empty and
        // removeFirst would throw.
        bufferSize = Math.max(size, 0);
        trim();
    }

    public synchronized List<String> toList() {
        // This is a copy, so the caller can read it outside the lock while adds go on.
        return new ArrayList<String>(buffer);
    }

    private void trim() {
        // Callers must hold the lock.
        while (buffer.size() > bufferSize) {
            buffer.removeFirst();
        }
    }
}
