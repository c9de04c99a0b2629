package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Replacement for the APM host (the url of BuglySDKProxy.initApmConfig): the permission (gray config) request at
 * /api/DYMonitorApi/issueProfile answers {@link #profile}; the QA upload asks /get_token for a token, sends its
 * zipped screen captures to /upload_pic and the recording's form to /upload_dy_info. Every POST is kept in
 * {@link #received} (path and body) and printed.
 */
public class ApmServer {

    /** One request the server took. */
    public static class Received {
        public final String path;
        public final String body;

        Received(String path, String body) {
            this.path = path;
            this.body = body;
        }

        /** A form field's value, decoded; null when the body has no such field. */
        public String field(String name) {
            for (String pair : body.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    /** The permission config it answers: gray 1 allows the overlay and QA recording. */
    public volatile String profile = "{\"gray\":1,\"monitor_interval\":5,\"monitor_option\":1}";
    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private int tokens;
    private HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            received.add(new Received(path, body));
            System.out.println("ApmServer got " + path + " (" + body.length() + " bytes)\n  "
                    + (body.length() > 300 ? body.substring(0, 300) + "..." : body));
            String answer;
            if (path.endsWith("/issueProfile")) {
                answer = profile;
            } else if (path.endsWith("/get_token")) {
                synchronized (this) {
                    answer = "{\"ret\":true,\"token\":\"qa" + (++tokens) + "\"}";
                }
            } else {
                answer = "{\"ret\":true}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Waits up to 5 s for a request at the path, such as "/upload_dy_info"; null when none came. */
    public Received await(String path) throws InterruptedException {
        for (int waited = 0; waited < 5000; waited += 20) {
            synchronized (received) {
                for (Received r : received) {
                    if (r.path.equals(path)) {
                        return r;
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}
