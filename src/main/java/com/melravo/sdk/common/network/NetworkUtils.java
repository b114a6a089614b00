/*
 * Small blocking HTTP helpers over HttpURLConnection, plus a connectivity check. get and postJson
 * both go through send. send sends a POST with a UTF-8 JSON body when json is non-null, and a
 * plain GET otherwise. It applies a 15-second connect and read timeout, turns any status outside
 * 200–299 into an IOException, and reads the whole body as UTF-8. Every call blocks the calling
 * thread.
 */
package com.melravo.sdk.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkUtils {
    private static final int TIMEOUT_MS = 15000;

    /**
     * Returns false when the connectivity service is missing or no network is active.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * GETs the url and returns the body; throws on I/O errors and non-2xx answers.
     */
    public static String get(String url) throws IOException {
        return send(url, null);
    }

    /**
     * POSTs a JSON body and returns the answer's body; throws on I/O errors and non-2xx answers.
     */
    public static String postJson(String url, String json) throws IOException {
        return send(url, json);
    }

    private static String send(String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (json != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode runs the request; a 404 throws "HTTP 404 from <url>" and no body is
            // read.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the body in 4 KB chunks until read signals end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs on success and on every throw, including the non-2xx IOException.
            connection.disconnect();
        }
    }
}
