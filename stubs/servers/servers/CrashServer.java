package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Replacement for the crash and script-error upload servers: takes every POST (crash files as octet-stream with their
 * report in the query, error reports as JSON), keeps it in {@link #received} and prints it. While {@link #failing}
 * is set it answers 500 and keeps nothing.
 */
public class CrashServer {

    /** One request the server took. */
    public static class Received {
        public final String path;
        public final String query;
        public final String contentType;
        public final String body;

        Received(String path, String query, String contentType, String body) {
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    public volatile boolean failing;
    private HttpServer server;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status = failing ? 500 : 200;
            if (!failing) {
                Received r = new Received(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), new String(body, StandardCharsets.UTF_8));
                received.add(r);
                boolean file = "application/octet-stream".equals(r.contentType);
                System.out.println("CrashServer got " + exchange.getRequestURI() + " (" + r.contentType + ", "
                        + body.length + " bytes)\n  " + (file ? r.body.substring(0, r.body.indexOf('\n') + 1) + "  ..." : r.body));
            }
            byte[] answer = ("{\"ret\":" + !failing + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Waits up to 5 s for {@code count} requests under a path, such as "/crash", and returns those there are. */
    public List<Received> await(String path, int count) throws InterruptedException {
        List<Received> at = new ArrayList<>();
        for (int waited = 0; waited < 5000 && at.size() < count; waited += 20) {
            Thread.sleep(20);
            at.clear();
            synchronized (received) {
                for (Received r : received) {
                    if (r.path.equals(path)) {
                        at.add(r);
                    }
                }
            }
        }
        return at;
    }
}
