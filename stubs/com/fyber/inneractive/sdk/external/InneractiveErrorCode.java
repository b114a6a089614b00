// Stand-in for Fyber Marketplace's request error codes.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {
    SERVER_INVALID_RESPONSE,
    LOAD_TIMEOUT,
    NO_FILL,
    SPOT_DISABLED,
    CANCELLED,
    CONNECTION_TIMEOUT,
    CONNECTION_ERROR,
    ERROR_CONFIGURATION_MISMATCH,
    ERROR_CONFIGURATION_NO_SUCH_SPOT,
    SERVER_INTERNAL_ERROR
}
