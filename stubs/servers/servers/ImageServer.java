package servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Replacement for the servers the GIF loader and the large-image pager download pictures from, on
 * 127.0.0.1. GET /<name> answers the file images/<name> of the test resources (anim.gif, a two-frame
 * 16x16 GIF; photo.png, a plain 600x400 PNG), 404 for any other name.
 */
public class ImageServer {
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            byte[] body = null;
            try (InputStream in = ImageServer.class.getResourceAsStream("/images" + path)) {
                if (in != null && !path.contains("..")) {
                    body = in.readAllBytes();
                }
            }
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".gif") ? "image/gif" : "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The path of each request received, in order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }
}
