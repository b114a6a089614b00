package com.melravo.sdk.common;

/**
 * Keys under which handled exceptions are reported.
 */
public enum HandledExceptionKeys {
    /**
     * name() is sent as exk, so renaming a constant changes the reported key.
     */
    UNEXPECTED_EXCEPTION,
    REPORTED_EXCEPTION,
    ILLEGAL_STATE,
    FAILED_LOADING_ADD,
    FAILED_SHOWING_ADD,
    FAILED_DESTROYING_ADD
}
