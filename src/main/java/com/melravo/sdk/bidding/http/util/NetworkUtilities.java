/*
 * Hands out HTTP clients for the bidding requests: createHttpsClient returns the held
 * testHttpClient when one is set, otherwise a new AndroidHttpClient configured by setupClient.
 */
package com.melravo.sdk.bidding.http.util;

import com.melravo.sdk.bidding.http.client.AndroidHttpClient;

public class NetworkUtilities {


    private static AndroidHttpClient testHttpClient;

    public static boolean isSandboxUrl() {
        return false;
    }

    public static AndroidHttpClient createHttpsClient() {
        if (testHttpClient != null) {
            return testHttpClient;
        }
        AndroidHttpClient httpClient = new AndroidHttpClient();
        setupClient(httpClient);
        return httpClient;
    }

    private static void setupClient(AndroidHttpClient httpClient) {
        if (isSandboxUrl()) {
            httpClient.setConnectionTimeout(360000);
            httpClient.setReadTimeout(120000);
        } else {
            // Only the connection timeout is set here; RequestSender sets the read timeout per
            // request.
            httpClient.setConnectionTimeout(30000);
        }
    }
}
