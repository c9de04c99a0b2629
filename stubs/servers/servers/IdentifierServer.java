package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replacement for the device identifier server that AKDeviceInfo.downloadIdentifier asks (an outside
 * server), on 127.0.0.1. It gives each device (each query of deviceId and model) one identifier and
 * answers "code,identifier" as the app reads it, code 0. The real server encrypts the identifier
 * under the key the app shares with it; that key is blank in the app and none is made here, so the
 * identifier goes hex-encoded only, and the app, whose decryption needs the key, reads no text from it.
 */
public class IdentifierServer {
    private HttpServer server;
    private final Map<String, String> identifiers = new ConcurrentHashMap<>();
    private final List<String> queries = Collections.synchronizedList(new ArrayList<>());

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            queries.add(query);
            String identifier = identifiers.computeIfAbsent(String.valueOf(query), q -> UUID.randomUUID().toString());
            StringBuilder hex = new StringBuilder();
            for (byte b : identifier.getBytes(StandardCharsets.UTF_8)) {
                hex.append(String.format("%02X", b));
            }
            byte[] body = ("0," + hex).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The query of each request received, in order. */
    public List<String> queries() {
        return new ArrayList<>(queries);
    }

    public void stop() {
        server.stop(0);
    }
}
