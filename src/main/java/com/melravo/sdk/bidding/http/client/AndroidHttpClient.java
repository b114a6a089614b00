/*
 * Sends one POST per call over HttpURLConnection and returns a response holding the connection and
 * the body bytes. Timeouts set through the setters apply to later posts; left at zero,
 * HttpURLConnection waits without limit. Any IOException is logged and turned into null, so
 * callers must check for it.
 */
package com.melravo.sdk.bidding.http.client;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HttpURLConnection client; null instead of a response when the request fails.
 */
public class AndroidHttpClient {
    private int connectionTimeout;
    private int readTimeout;

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public HttpResponse post(String url, String contentType, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(connectionTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("POST");
            // The charset is appended to the caller's type, so "application/json" becomes
            // "application/json; charset=UTF-8".
            connection.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
            connection.setDoOutput(true);
            // Closing the output stream ends the body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // The body of an error status comes from the error stream.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            // The body must be read here, because finally disconnects the connection before the
            // caller gets the response.
            return new HttpResponse(connection, in == null ? null : readAll(in));
        } catch (IOException e) {
            Log.e("AndroidHttpClient", "POST " + url + " failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads to the end in 4 KB chunks and closes the stream; an empty body gives an empty array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
