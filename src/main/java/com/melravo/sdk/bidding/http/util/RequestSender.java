package com.melravo.sdk.bidding.http.util;

import com.melravo.sdk.bidding.http.client.AndroidHttpClient;
import com.melravo.sdk.bidding.http.client.HttpResponse;

import java.nio.charset.Charset;

/**
 * Manage Http requests.
 */

public class RequestSender {

    /**
     * Generate HTTP POST Request with default header of Content-Type of "application/json'.
     *
     * @param url     Target url match to the service contract.
     * @param payload Request payload as json string type.
     * @return {@link HttpResponse}
     */
    public static HttpResponse post(String url, int readTimeout, String payload) {
        // The read timeout is always overwritten per call, so the caller's value wins over any
        // client setup.
        AndroidHttpClient androidHttpClient = NetworkUtilities.createHttpsClient();
        androidHttpClient.setReadTimeout(readTimeout);
        // The payload is encoded as UTF-8 explicitly; a null payload throws before any request is
        // made.
        return androidHttpClient.post(url, "application/json", payload.getBytes(Charset.forName("UTF-8")));
    }

}
