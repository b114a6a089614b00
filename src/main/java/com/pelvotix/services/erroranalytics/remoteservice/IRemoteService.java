package com.pelvotix.services.erroranalytics.remoteservice;

import com.pelvotix.services.erroranalytics.Endpoint;

/**
 * Sends one payload to the error service.
 */
public interface IRemoteService {

    /**
     * Success and PermanentError end a payload's life; TemporaryError keeps it for a later upload.
     */
    enum Status {
        Success,
        TemporaryError,
        PermanentError
    }

    /**
     * The returned status decides whether the stored payload is deleted or kept for later.
     */
    Status sendPayload(String jsonData, Endpoint endpoint);
}
