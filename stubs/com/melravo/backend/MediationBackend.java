// Stand-in for the mediation back end: serves each app key's instructions, keeps the events and reward callbacks it gets.
package com.melravo.backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An HTTP server on 127.0.0.1 (a free port): GET /instructions?appKey=K answers the JSON set for
 * K (404 if none); POST /events and POST /rewards keep each JSON object they get. More handlers
 * go in through register.
 */
public class MediationBackend {
    private final HttpServer server;
    private final Map<String, String> instructions = new ConcurrentHashMap<>();
    public final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();
    public final List<Map<String, Object>> rewards = new CopyOnWriteArrayList<>();

    public MediationBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        register("/instructions", this::instructions);
        register("/events", exchange -> keep(exchange, events));
        register("/rewards", exchange -> keep(exchange, rewards));
        server.start();
    }

    public void register(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    /** The base URL, e.g. http://127.0.0.1:40123. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The instructions JSON of an app key; "{url}" in it becomes this server's base URL. */
    public void setInstructions(String appKey, String json) {
        instructions.put(appKey, json.replace("{url}", url()));
    }

    public void stop() {
        server.stop(0);
    }

    private void instructions(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String appKey = query != null && query.startsWith("appKey=")
                ? URLDecoder.decode(query.substring("appKey=".length()), "UTF-8") : null;
        String json = appKey == null ? null : instructions.get(appKey);
        respond(exchange, json == null ? 404 : 200, json == null ? "" : json);
    }

    private void keep(HttpExchange exchange, List<Map<String, Object>> into) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            respond(exchange, 405, "");
            return;
        }
        into.add(new Gson().fromJson(body(exchange), new TypeToken<Map<String, Object>>() {
        }.getType()));
        respond(exchange, 200, "{}");
    }

    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
