package com.pelvotix.services.erroranalytics;

/**
 * The upload service's endpoints a payload is sent to.
 */
public enum Endpoint {
    /**
     * Each payload is stored with its endpoint, so a later upload goes to the same one.
     */
    Error,
    Start
}
