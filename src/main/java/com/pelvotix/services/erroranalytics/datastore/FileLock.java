/*
 * Keeps one in-memory ReentrantReadWriteLock per name in a static map, so callers of this class
 * locking the same file name share many-readers-or-one-writer access. Each acquire method tries at
 * once, then waits up to 500 ms and returns false on timeout. Interruption is rethrown, but any
 * other exception is logged and reported as acquired (true), so the caller proceeds. Each
 * successful acquire must be paired with the matching unlock on the same name; unlock errors are
 * logged, not thrown, and map entries are never removed.
 */
package com.pelvotix.services.erroranalytics.datastore;

import android.util.Log;

import com.pelvotix.services.erroranalytics.tools.Tools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileLock {

    /**
     * Only read or written inside the synchronized getOrCreateLock, which guards this plain
     * HashMap.
     */
    private static Map<String, ReentrantReadWriteLock> lockMap = new HashMap<String, ReentrantReadWriteLock>();

    public static boolean acquireReadLock (String lockName) throws InterruptedException {
    	try {
    		ReentrantReadWriteLock lock = getOrCreateLock(lockName);
            ReentrantReadWriteLock.ReadLock rl = lock.readLock();
            // Fast path with no waiting; only when it fails is the wait logged and the timed
            // attempt made.
            boolean hasLock = rl.tryLock();
            if (hasLock) {
                return true;
            }

            Log.d("SDK-EA-Android", "Waiting for read-lock for file: " + lockName);
            
            // Returns false if a writer still holds the lock after 500 ms.
            return rl.tryLock(500, TimeUnit.MILLISECONDS);
    	} catch (InterruptedException ie) {
    		throw ie;
    	} catch (Exception e) {
            Tools.logException(e, "acquireReadLock/1");
    		return true;
    	}
    }

    public static boolean acquireWriteLock (String lockName) throws InterruptedException {
    	try {
    		ReentrantReadWriteLock lock = getOrCreateLock(lockName);
            ReentrantReadWriteLock.WriteLock wl = lock.writeLock();
            boolean hasLock = wl.tryLock();
            if (hasLock) {
                return true;
            }
            
            Log.d("SDK-EA-Android", "Waiting for write-lock for file: " + lockName);
            
            // Returns false if a reader or another writer still holds the lock after 500 ms.
            return wl.tryLock(500, TimeUnit.MILLISECONDS);
    	} catch (InterruptedException ie) {
    		throw ie;
    	} catch (Exception e) {
            Tools.logException(e, "acquireWriteLock/1");
            return true;
    	}
    }

    /**
     * Synchronized, so callers asking at once for one file's lock all get the same lock.
     */
    private static synchronized ReentrantReadWriteLock getOrCreateLock(String lockName) {
        if (lockMap.containsKey(lockName)) {
            return lockMap.get(lockName);
        }

        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

        lockMap.put(lockName, lock);
        return lock;
    }

    public static void unlockReadLock (String lockName) {
    	try {
    		ReentrantReadWriteLock lock = getOrCreateLock(lockName);
            ReentrantReadWriteLock.ReadLock rl = lock.readLock();
            // ReadLock.unlock throws IllegalMonitorStateException when this thread holds no read
            // lock; that is caught and logged below.
            rl.unlock();
    	} catch (Exception e) {
            Tools.logException(e, "unlockReadLock/1");
    	}
    }

    public static void unlockWriteLock (String lockName) {
    	try {
    		ReentrantReadWriteLock lock = getOrCreateLock(lockName);
            ReentrantReadWriteLock.WriteLock wl = lock.writeLock();
            wl.unlock();
    	} catch (Exception e) {
            Tools.logException(e, "unlockWriteLock/1");
    	}
    }
}
