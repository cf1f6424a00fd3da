// Stand-in for the app's upload host (api.example, /sunhealthy-api/upload/): uploadMp3 stores the
// "file" part of a multipart POST and answers {"code":0,"data":"<address of the stored file>"};
// a GET on that address returns the stored bytes.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class UploadHandler implements HttpHandler {

    public static final String PREFIX = "/sunhealthy-api/upload/";

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && path.equals(PREFIX + "uploadMp3")) {
            Part part = filePart(readAll(exchange.getRequestBody()));
            if (part == null || part.data.length == 0) {
                send(exchange, 400, "{\"code\":1,\"msg\":\"no file\"}", "application/json");
                return;
            }
            String name = counter.incrementAndGet() + "-" + part.fileName;
            files.put(name, part.data);
            String host = exchange.getRequestHeaders().getFirst("Host");
            String address = "https://" + (host == null ? "api.example" : host) + PREFIX + "files/" + name;
            send(exchange, 200, "{\"code\":0,\"data\":\"" + address + "\"}", "application/json");
        } else if ("GET".equals(method) && path.startsWith(PREFIX + "files/")) {
            byte[] data = files.get(path.substring((PREFIX + "files/").length()));
            if (data == null) {
                send(exchange, 404, "not found", "text/plain");
            } else {
                exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                exchange.sendResponseHeaders(200, data.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(data);
                }
            }
        } else {
            send(exchange, 404, "not found", "text/plain");
        }
    }

    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** The part named "file" of a multipart body; the boundary is the body's first line. */
    static Part filePart(byte[] body) {
        int lineEnd = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (lineEnd <= 2 || body[0] != '-' || body[1] != '-') {
            return null;
        }
        byte[] delimiter = ("\r\n" + new String(body, 0, lineEnd, StandardCharsets.ISO_8859_1))
                .getBytes(StandardCharsets.ISO_8859_1);
        int start = lineEnd + 2;
        while (start < body.length) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0) {
                return null;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                byte[] data = new byte[next - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, data, 0, data.length);
                return new Part(fileName(headers), data);
            }
            start = next + delimiter.length + 2;
        }
        return null;
    }

    private static String fileName(String headers) {
        int i = headers.indexOf("filename=\"");
        if (i < 0) {
            return "upload.mp3";
        }
        String name = headers.substring(i + 10, headers.indexOf('"', i + 10));
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return name.isEmpty() ? "upload.mp3" : name;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
