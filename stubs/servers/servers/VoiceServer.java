// Replacement for the voice message server, which can't be had here. POST /upload takes a multipart form (the
// message file and its fields), keeps it and answers "0 <url>", the URL the message is downloaded from:
// GET /voice/<n>.wav. Unknown messages get 404.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VoiceServer {
    /** One upload: its form fields and its file. */
    public static class Upload {
        public final Map<String, String> fields = new HashMap<>();
        public byte[] file;
    }

    /** The uploads received, in order; message n is uploads.get(n). */
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;

    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", this::upload);
        server.createContext("/voice/", this::download);
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!"POST".equals(exchange.getRequestMethod()) || !type.contains("boundary=")) {
            answer(exchange, 400, "1 multipart POST expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Upload upload = new Upload();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, boundary, at + boundary.length);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, at, headersEnd - at, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                upload.file = content;
            } else {
                upload.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        if (upload.file == null) {
            answer(exchange, 400, "1 no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        uploads.add(upload);
        answer(exchange, 200, ("0 " + url + "/voice/" + (uploads.size() - 1) + ".wav").getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/voice/".length());
        int n = name.matches("\\d+\\.wav") ? Integer.parseInt(name.substring(0, name.length() - 4)) : -1;
        if (n < 0 || n >= uploads.size()) {
            answer(exchange, 404, "no such message".getBytes(StandardCharsets.UTF_8));
        } else {
            answer(exchange, 200, uploads.get(n).file);
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
