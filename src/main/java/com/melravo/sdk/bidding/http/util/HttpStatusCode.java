/*
 * Maps a numeric HTTP status to a named constant with a message for logs. getValue scans the
 * constants in order and returns UNKNOWN for any unlisted code, e.g. 302 or 429.
 */
package com.melravo.sdk.bidding.http.util;

/**
 * HTTP status codes the auction server answers with, and what each means for the bid request.
 */
public enum HttpStatusCode {

    OK(200, "The server answered without bids"),
    NO_CONTENT(204, "No bids: the server returned no content"),
    BAD_REQUEST(400, "The server rejected the bid request"),
    NOT_FOUND(404, "No auction at the server's URL"),
    REQUEST_TIMEOUT(408, "The server timed out waiting for the bid request"),
    INTERNAL_SERVER_ERROR(500, "The server failed to run the auction"),
    SERVICE_UNAVAILABLE(503, "The auction server is unavailable"),
    /**
     * -1 matches no real HTTP status, so UNKNOWN is normally reached through getValue's fallback.
     */
    UNKNOWN(-1, "Unexpected HTTP status from the auction server");

    private final int code;
    private final String errorMessage;

    HttpStatusCode(int code, String errorMessage) {
        this.code = code;
        this.errorMessage = errorMessage;
    }

    /**
     * A linear scan is enough for eight constants; the first match wins.
     */
    public static HttpStatusCode getValue(int code) {
        for (HttpStatusCode status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return UNKNOWN;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
