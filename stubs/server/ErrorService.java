// Stand-in for the error-analytics upload service (analytics.service.example): takes the SDK's POSTs to
// api/error/ and api/start/ on 127.0.0.1 and keeps each one with the answer it gave.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a loopback HTTP server on a free port and checks each request to the two endpoints in order
 * (POST, exact context path, non-empty X-SBS-ID header, JSON content type, JSON-object body),
 * answering 405, 404, 401, 415 or 400 at the first failure. Every request is recorded with its
 * status. answerWith overrides only requests that pass all checks, and DROP throws before any
 * reply is sent.
 */
public class ErrorService {
    /** Given to {@link #answerWith}: the connection is closed without an answer, as when offline. */
    public static final int DROP = -1;

    /** One POST as it came in, and the status it was answered with. */
    public static class Upload {
        public final String path;
        public final String sbsId;
        public final String body;
        public final int status;

        Upload(String path, String sbsId, String body, int status) {
            this.path = path;
            this.sbsId = sbsId;
            this.body = body;
            this.status = status;
        }

        public JSONObject json() throws JSONException {
            return new JSONObject(body);
        }

        @Override
        public String toString() {
            return status + " " + path + " " + body;
        }
    }

    private final HttpServer server;
    private final List<Upload> received = new ArrayList<>();
    private volatile int forcedStatus;

    private ErrorService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/error/", this::handle);
        server.createContext("/api/start/", this::handle);
        server.start();
    }

    public static ErrorService start() throws IOException {
        return new ErrorService();
    }

    /** The base URL the SDK's endpoints are built on, e.g. "http://127.0.0.1:40123/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers every following valid POST with this status (e.g. 503, or {@link #DROP}); 0 goes back to 200. */
    public void answerWith(int status) {
        forcedStatus = status;
    }

    public List<Upload> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clear() {
        synchronized (received) {
            received.clear();
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String sbsId = exchange.getRequestHeaders().getFirst("X-SBS-ID");
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String error = null;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            error = "POST only";
        } else if (!path.equals(exchange.getHttpContext().getPath())) {
            status = 404;
            error = "no such endpoint";
        } else if (sbsId == null || sbsId.isEmpty()) {
            status = 401;
            error = "missing X-SBS-ID";
        } else if (type == null || !type.toLowerCase().startsWith("application/json")) {
            status = 415;
            error = "JSON only";
        } else {
            try {
                new JSONObject(body);
            } catch (JSONException e) {
                status = 400;
                error = "body is not a JSON object";
            }
        }
        if (error == null && forcedStatus != 0) {
            status = forcedStatus;
            error = "status set by the run";
        }
        synchronized (received) {
            received.add(new Upload(path, sbsId, body, status));
        }
        if (status == DROP) {
            throw new IOException("connection dropped");
        }
        byte[] reply = (error == null ? "" : error).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }
}
