/*
 * Stores each payload with its endpoint, lists the pending ones, and deletes one once it is
 * handled.
 */
package com.pelvotix.services.erroranalytics.datastore;

import com.pelvotix.services.erroranalytics.Endpoint;

import java.util.Set;

/**
 * Keeps payloads until they are uploaded.
 */
public interface IPayloadStorage {
    void store(String payload, Endpoint endpoint);

    Set<StoredPayload> getAll();

    void delete(StoredPayload payload);
}
