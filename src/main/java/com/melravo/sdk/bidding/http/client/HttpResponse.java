package com.melravo.sdk.bidding.http.client;

import android.util.Log;

import java.net.HttpURLConnection;

/**
 * General content http response.
 * HttpResponse is used for clients/services requests.
 */

public class HttpResponse {
    private byte[] body;
    private int status;
    private String url;
    /**
     * Create from HttpURLConnection and body
     *
     * @param connection HttpURLConnection api of Android
     * @param body       Response body
     */
    public HttpResponse(HttpURLConnection connection, byte[] body) {
        // Any failure reading status or URL is logged and swallowed, so a broken connection still
        // yields a response with status 0 and a null URL.
        try{
            status = connection.getResponseCode();
            url = connection.getURL().toString();
            connection.getHeaderFields();
        }catch (Throwable e) {
            Log.e("HttpResponse", "Failed to create HttpResponse", e);
        }
        this.body = body;
    }

    /**
     * @return String body for the response content.
     */
    public String getBodyAsString() {
        // Decodes with the platform default charset; a null body stays null rather than becoming
        // an empty string.
        return body != null ? new String(body) : null;
    }

    /**
     * @return http response status code.
     */
    public int getStatus() {
        return status;
    }

    /**
     * @return response url.
     */
    public String getUrl() {
        return url;
    }
}
