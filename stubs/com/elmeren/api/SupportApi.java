// Stand-in for the support SDK's API server: settings, events, push tokens and retention over HTTPS on 127.0.0.1.
package com.elmeren.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves GET /api/settings (the settings it is configured with), POST /api/events (the
 * notifications queued for the polling player, their message counts and support-interaction
 * flags), POST /api/push-token and POST /api/retention (kept in order). Requests with another SDK
 * token get 401. Its TLS key is made for localhost once per JVM by the JDK's keytool; clients
 * trust it through {@link #clientTrust()}.
 */
public class SupportApi {
    /**
     * Serves as the store password for the file keytool writes and as the key password; keyStore()
     * loads with it and the KeyManagerFactory unlocks the key with it, so all of these uses must
     * agree.
     */
    private static final char[] PASSWORD = "support-api".toCharArray();
    /**
     * Built lazily by keyStore() and then shared by every SupportApi in the JVM, guarded by that
     * method's class lock.
     */
    private static KeyStore keyStore;

    /** What GET /api/settings answers. */
    public final JSONObject settings = new JSONObject();
    /** Bodies of the push-token requests received. */
    public final List<JSONObject> pushTokens = new CopyOnWriteArrayList<>();
    /** Bodies of the retention requests received. */
    public final List<JSONObject> retention = new CopyOnWriteArrayList<>();
    /** Events polls received. */
    public final List<JSONObject> polls = new CopyOnWriteArrayList<>();

    /**
     * The SDK token requests must carry: as the token query parameter on GET, as the token field
     * of the JSON body on POST.
     */
    private final String token;
    private final HttpsServer server;
    /**
     * Maps a player id to the notifications not yet delivered; a poll takes the whole queue at
     * once, in the order the notifications were queued.
     */
    private final Map<String, Deque<JSONObject>> notifications = new HashMap<>();
    /**
     * Maps a player id to {unread, unanswered}; a player without an entry reports 0 and 0.
     */
    private final Map<String, int[]> messageCounts = new HashMap<>();
    private final Set<String> playersWithSupport = new HashSet<>();
    /**
     * A device marked here stays marked even when it later polls for another player or for none.
     */
    private final Set<String> devicesWithSupport = new HashSet<>();

    public SupportApi(String token) throws Exception {
        this.token = token;
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, so several servers can run at once and host()
        // reads the chosen port back; a backlog of 0 means the system default.
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** The host and port to give the SDK as its API domain. */
    public String host() {
        return "localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        // A delay of 0 closes at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Queues a notification for the player's next poll; a non-null path opens that page on a tap. */
    public synchronized void queueNotification(String playerId, String id, String title, String text, String path)
            throws JSONException {
        JSONObject notification = new JSONObject().put("id", id).put("title", title).put("text", text)
                .put("playerId", playerId);
        if (path != null) {
            notification.put("action", new JSONObject().put("type", "OPEN_PAGE").put("path", path));
        }
        // Notifications queued after a poll wait for the player's next poll.
        notifications.computeIfAbsent(playerId, key -> new ArrayDeque<>()).add(notification);
    }

    public synchronized void setMessageCounts(String playerId, int unread, int unanswered) {
        // Replaces earlier counts. A poll does not clear them, so each poll for the player repeats
        // them until they are set again.
        messageCounts.put(playerId, new int[] {unread, unanswered});
    }

    /** The player has talked to support; devices polling for the player count as well. */
    public synchronized void addSupportInteraction(String playerId) {
        playersWithSupport.add(playerId);
    }

    /** A socket factory that trusts this server's key, for HttpsURLConnection. */
    public SSLSocketFactory clientTrust() throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null makes an empty store, which must exist before a certificate entry can
        // be added.
        trusted.load(null, null);
        trusted.setCertificateEntry("localhost", keyStore().getCertificate("localhost"));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusts only this one certificate and not the JDK's default authorities, so a connection
        // through the factory succeeds only against a server holding this JVM's localhost key.
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        return tls.getSocketFactory();
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Status and reply start as 200 and an empty object, so push-token and retention posts,
        // and every error, answer with {}.
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            String path = exchange.getRequestURI().getPath();
            if (exchange.getRequestMethod().equals("GET") && path.equals("/api/settings")) {
                // A missing query or a missing token parameter gives null from the map, which
                // never equals token, so the request gets 401.
                if (token.equals(query(exchange.getRequestURI().getRawQuery()).get("token"))) {
                    reply = settings;
                } else {
                    status = 401;
                }
            } else if (exchange.getRequestMethod().equals("POST")) {
                JSONObject body;
                try (InputStream in = exchange.getRequestBody()) {
                    // A body that is not a JSON object throws JSONException, which the catch below
                    // turns into 400.
                    body = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                // The token is checked before the path, so a wrong token gets 401 even on an
                // unknown path.
                if (!token.equals(body.optString("token"))) {
                    status = 401;
                } else if (path.equals("/api/events")) {
                    // Recorded before events() runs, so a poll that then fails with 400 for lack
                    // of a deviceId still appears in polls.
                    polls.add(body);
                    reply = events(body);
                } else if (path.equals("/api/push-token")) {
                    pushTokens.add(body);
                } else if (path.equals("/api/retention")) {
                    retention.add(body);
                } else {
                    status = 404;
                }
            } else {
                status = 404;
            }
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The reply is at least the two bytes of {}, so the length passed is always positive and
        // the body goes out with a fixed Content-Length rather than chunked.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject events(JSONObject body) throws JSONException {
        // An absent unsignedPlayerId gives null, which matches no named player, so such a poll
        // gets zero counts, no notifications and a false player flag.
        String playerId = body.optString("unsignedPlayerId", null);
        // deviceId is required: getString throws when it is missing, and handle answers 400.
        String deviceId = body.getString("deviceId");
        boolean hasSupportInteraction = playersWithSupport.contains(playerId);
        if (hasSupportInteraction) {
            devicesWithSupport.add(deviceId);
        }
        JSONArray delivered = new JSONArray();
        // Taken with remove rather than get, so each notification is delivered on exactly one
        // poll.
        Deque<JSONObject> queued = notifications.remove(playerId);
        if (queued != null) {
            queued.forEach(delivered::put);
        }
        // new int[2] is {0, 0}, the counts for a player that was never set. For example, after
        // setMessageCounts(p, 3, 1) and one queued notification, a poll for p answers 3, 1 and a
        // one-element array, and the next poll answers 3, 1 and an empty array.
        int[] counts = messageCounts.getOrDefault(playerId, new int[2]);
        return new JSONObject()
                .put("nextPollSeconds", 60)
                .put("unreadMessageCount", counts[0])
                .put("unansweredMessageCount", counts[1])
                .put("responseTimestampMs", System.currentTimeMillis())
                .put("notifications", delivered)
                .put("hasSupportInteraction", hasSupportInteraction)
                .put("hasDeviceSupportInteraction", devicesWithSupport.contains(deviceId));
    }

    /**
     * Splits on '&' and keeps only pairs with a non-empty name before the first '=', URL-decoding
     * both sides; token=a%20b&x gives {token: "a b"}, because x has no '=' and is dropped. A
     * repeated name keeps its last value.
     */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static synchronized KeyStore keyStore() throws Exception {
        if (keyStore == null) {
            File file = File.createTempFile("support-api", ".p12");
            // createTempFile only supplies a unique name; the empty file is removed because
            // keytool rejects an existing file that is empty as a key store.
            file.delete();
            // Runs the running JDK's keytool to make an EC key for CN=localhost, valid for 2 days;
            // inheritIO sends keytool's output to the test console.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "localhost", "-keyalg", "EC", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(PASSWORD)).inheritIO().start();
            // On a non-zero exit nothing is stored, so keyStore stays null and the next caller
            // runs keytool again.
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool could not make the localhost key");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            // The file is removed once loaded, so the key lives on only in memory.
            file.delete();
            keyStore = store;
        }
        return keyStore;
    }
}
