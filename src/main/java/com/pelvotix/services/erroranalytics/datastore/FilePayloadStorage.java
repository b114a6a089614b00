/*
 * Persists each payload as one file in an "ea_cache_android" folder under the given base
 * directory, named by an endpoint prefix ("error" or "start"), a hyphen and a random UUID. The
 * file name is also the StoredPayload handle and the FileLock name, so store, getAll and delete on
 * one file serialize through the same lock. The public methods catch and log their exceptions, so
 * callers mostly see failures only as payloads that are missing or never removed. Files whose
 * prefix matches no endpoint are skipped by getAll but left on disk.
 */
package com.pelvotix.services.erroranalytics.datastore;

import android.util.Log;

import com.pelvotix.services.erroranalytics.Endpoint;
import com.pelvotix.services.erroranalytics.tools.Tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

public class FilePayloadStorage implements IPayloadStorage {

    private static final String DATA_PATH = "ea_cache_android";

    private File cacheDir;

    public FilePayloadStorage (String baseDirectory)
    {
    	try {
    		cacheDir = new File(baseDirectory, DATA_PATH);
    	} catch (Exception e) {
            Tools.logException(e, "constructor/1");
    	}
    }

    private Endpoint endpointForFilename(String filename)
    {
        // Only the first part matters, because the UUID after the prefix has hyphens of its own;
        // "start-…" yields "start". The array is empty only for names made purely of hyphens, such
        // as "--".
        String[] parts = filename.split("-");
        if (parts.length == 0) {
            return null;
        }
        String prefix = parts[0];
        if (prefix.equals("error")){
            return Endpoint.Error;
        } else if (prefix.equals("start")) {
            return Endpoint.Start;
        }

        Log.e("SDK-EA-Android", "Strange filename: " + filename);
        return null;
    }

    private String prefixForEndpoint(Endpoint ep)
    {
        // A null endpoint makes this switch throw NullPointerException, and store calls this
        // before its try block, so that exception reaches the caller.
        switch (ep) {
        case Error:
            return "error";
        case Start:
            return "start";
        default:
            Log.e("SDK-EA-Android", "Unknown endpoint: " + ep.toString()); 
            return null;
        }
    }

	private String readFile(File file) throws IOException {
		// The "\A" delimiter makes next() return the whole file in one token; an empty file gives "".
		try (Scanner scanner = new Scanner(file).useDelimiter("\\A")) {
			return scanner.hasNext() ? scanner.next() : "";
		}

	}

	@Override
	public void delete(StoredPayload payload) {
		// The handle must be the file-name String that getAll set; the cast sits outside the try,
		// so any other type throws to the caller.
		String fileName = (String)payload.getHandle();

		File file = null;
		try {
			file = new File(cacheDir, fileName);

			boolean hasLock = FileLock.acquireWriteLock(fileName);
			if (hasLock) {
				try {
					// Returns false when the file is already gone or cannot be removed; either
					// case is only logged.
					if (!file.delete()) {
						 Log.e("SDK-EA-Android", "Unable to delete file: " + file);
					}
				} finally {
					FileLock.unlockWriteLock(fileName);
				}
			} else {
				Log.e("SDK-EA-Android", "Unable to acquire write lock for deleting: " + fileName);
			}
		} catch (Exception e) {
            Tools.logException(e, "delete/1");
		}
	}

 
	@Override
	public Set<StoredPayload> getAll() {
        Set<StoredPayload> result = new HashSet<StoredPayload>();
        try {
            // Null when the folder does not exist yet (nothing stored) or cannot be listed, giving
            // an empty set.
            File[] files = cacheDir.listFiles();
            if (files == null) {
                return result;
            }
            for (File file : files) {
                try {
                    String fileName = file.getName();
                    // Readers can share this lock, but a store or delete on the same name blocks
                    // it, so a half-written file is not read.
                    boolean hasLock = FileLock.acquireReadLock(fileName);
                    if (hasLock) {
                        try {
                            String content = readFile(file);
                            Endpoint endpoint = endpointForFilename(fileName);
                            if (endpoint != null) {
                                // Files with an unknown prefix are dropped from the result without
                                // being deleted.
                                result.add(new StoredPayload(content, endpoint, fileName));
                            }
                        } finally {
                            FileLock.unlockReadLock(file.getName());
                        }
                    } else {
                        Log.e("SDK-EA-Android", "Unable to acquire read lock for reading: " + fileName);
                    }
                } catch (IOException e) {
                    Tools.logException(e, "getAll/1");
                    // An unreadable file is deleted so it cannot fail every later pass; this runs
                    // after the read lock was released in finally.
                    if (!file.delete()) {
                        Log.w("SDK-EA-Android", "Unable to delete file after exception: " + file);
                    }
                } catch (Exception e) {
                    Tools.logException(e, "getAll/2");
                }
            }
        } catch (Exception e) {
            Tools.logException(e, "getAll/3");
        }

        return result;
	}

	@Override
	public void store(String payload, Endpoint endpoint) {

        String prefix = prefixForEndpoint(endpoint);
        if (prefix == null) {
            return;
        }

		File file = null;

        // A fresh UUID per call means two stores never share a file or a lock, even with identical
        // payloads.
        String fileName = prefix + "-" + UUID.randomUUID().toString();
        try {
            file = new File(cacheDir, fileName);

            boolean hasLock = FileLock.acquireWriteLock(fileName);
            if (hasLock){
                try {
                    // The cache folder is created lazily on the first store; if mkdirs fails,
                    // createNewFile below throws IOException and the catch at the end handles it.
                    if (!file.getParentFile().exists()) {
                        if (!file.getParentFile().mkdirs()) {
                            Log.w("SDK-EA-Android", "Can't create dirs for: " + file);
                        }
                    }

                    // False means the name already exists; writing still proceeds and overwrites
                    // it.
                    if (!file.createNewFile()) {
                        Log.w("SDK-EA-Android", "Unable to create new file: " + file);
                    }

                    if (!file.setWritable(true)) {
                        Log.w("SDK-EA-Android", "Unable to set writable on file: " + file);
                    }

                    // FileWriter truncates the file and writes in the platform default charset;
                    // the writer is closed before the finally releases the lock.
                    try (FileWriter writer = new FileWriter(file)) {
                        writer.write(payload);
                    }
                } finally {
                    FileLock.unlockWriteLock(fileName);
                }
            } else {
                Log.e("SDK-EA-Android", "Unable to acquire write lock for storing: " + fileName);
            }
        } catch (IOException e) {
            Tools.logException(e, "store/1");
            // The partly written or empty file is removed so getAll does not pick up a truncated
            // payload.
            try {
                if (file != null) {
                    if (!file.delete()) {
                        Log.w("SDK-EA-Android", "Unable to delete file after exception: " + file);
                    }
                }
            } catch (Exception e1) {
                Tools.logException(e1, "store/2");
            }
        } catch (Exception e) {
            Tools.logException(e, "store/3");
        }

	}
}
