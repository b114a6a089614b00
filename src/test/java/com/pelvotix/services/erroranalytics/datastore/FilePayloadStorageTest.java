/*
 * Tests FilePayloadStorage on a JUnit temporary folder and the per-file write lock in FileLock.
 * The first test stores payloads for two endpoints, reads them back paired with their endpoint,
 * and deletes one; a foreign file in the same folder is skipped and left alone. The second races
 * two threads over the same file names to show the lock is never held by both at once.
 */
package com.pelvotix.services.erroranalytics.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvotix.services.erroranalytics.Endpoint;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

@RunWith(RobolectricTestRunner.class)
public class FilePayloadStorageTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void storedPayloadsComeBackWithTheirEndpointUntilDeleted() throws Exception {
        FilePayloadStorage storage = new FilePayloadStorage(dir.getRoot().getPath());
        storage.store("{\"e\":1}", Endpoint.Error);
        storage.store("{\"s\":1}", Endpoint.Start);
        // Writing here needs the "ea_cache_android" folder, which the store calls above created.
        // The file name "other-1" is not one getAll returns, and delete leaves it in place.
        File stray = new File(dir.getRoot(), "ea_cache_android/other-1");
        Files.writeString(stray.toPath(), "{}");

        Set<StoredPayload> all = storage.getAll();
        assertEquals(2, all.size());
        StoredPayload error = null;
        for (StoredPayload payload : all) {
            // Each payload's content matches its endpoint, so content and endpoint are kept
            // together.
            assertEquals(payload.getEndpoint() == Endpoint.Error ? "{\"e\":1}" : "{\"s\":1}", payload.getContent());
            if (payload.getEndpoint() == Endpoint.Error) {
                error = payload;
            }
        }

        storage.delete(error);
        all = storage.getAll();
        assertEquals(1, all.size());
        assertEquals(Endpoint.Start, all.iterator().next().getEndpoint());
        assertTrue(stray.exists());
    }

    @Test
    public void threadsLockingOneFileAtOnceHoldItOneAtATime() throws Exception {
        // arrived acts as a barrier: in round i each thread waits until the count reaches 2*i, so
        // both ask for the same name's lock together. holders counts current holders, and overlaps
        // counts times there were two.
        AtomicInteger arrived = new AtomicInteger();
        AtomicInteger holders = new AtomicInteger();
        AtomicInteger overlaps = new AtomicInteger();
        // both threads ask for each new file's lock at the same moment
        Runnable writer = () -> {
            try {
                for (int i = 1; i <= 2000; i++) {
                    String fileName = "error-race-" + i;
                    arrived.incrementAndGet();
                    while (arrived.get() < 2 * i) {
                        Thread.onSpinWait();
                    }
                    // A false result makes the thread skip that round's critical section.
                    if (FileLock.acquireWriteLock(fileName)) {
                        if (holders.incrementAndGet() > 1) {
                            overlaps.incrementAndGet();
                        }
                        // Holding the lock for 0.1 ms widens the window in which a second holder
                        // would be seen.
                        LockSupport.parkNanos(100_000);
                        holders.decrementAndGet();
                        FileLock.unlockWriteLock(fileName);
                    }
                }
            } catch (InterruptedException e) {
                // Runnable cannot throw a checked exception, so the interruption is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        };
        Thread first = new Thread(writer);
        Thread second = new Thread(writer);
        first.start();
        second.start();
        first.join();
        second.join();
        assertEquals(0, overlaps.get());
    }
}
