// Stand-in server (not the real service): one small HTTP/HTTPS server on this machine standing for the outside hosts
// the app and its SDKs call (the health SDK's API, the app's own API hosts, ...). It keeps real state in memory.
// Runs point the code's example host names at 127.0.0.1 (stubs/server/hosts through -Djdk.net.hosts.file) and trust its
// self-signed certificate (made by stubs/server/gen-cert.sh, -Djavax.net.ssl.trustStore); the addresses in the code stay
// as written. HTTPS listens on 443 and plain HTTP on 80 (other free ports if those can't be bound); listen() adds a port
// a URL names. Each API lives in its own handler class, registered in start() with one line.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static StandInServer instance;

    /** path prefix -> handler; the longest matching prefix wins */
    private final Map<String, HttpHandler> routes = new ConcurrentSkipListMap<>();
    private final List<HttpServer> servers = new ArrayList<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });
    private SSLContext sslContext;
    private int port = -1;
    private int httpPort = -1;

    private StandInServer() {
    }

    public static synchronized StandInServer start() {
        if (instance == null) {
            StandInServer s = new StandInServer();
            s.port = s.listen(Integer.getInteger("standin.https.port", 443), true);
            s.httpPort = s.listen(Integer.getInteger("standin.http.port", 80), false);
            // API handlers, one line each:
            AppApi.register(s);
            s.route("/miao/", new HealthApi());
            instance = s;
        }
        return instance;
    }

    /** HTTPS port */
    public int port() {
        return port;
    }

    /** plain HTTP port */
    public int httpPort() {
        return httpPort;
    }

    public void route(String pathPrefix, HttpHandler h) {
        routes.put(pathPrefix, h);
    }

    /**
     * Listens on one more port (0 = any free one), serving the same routes. Returns the port bound.
     * If the port asked for can't be bound, a free one is taken instead.
     */
    public synchronized int listen(int wanted, boolean https) {
        HttpServer server;
        try {
            server = create(wanted, https);
        } catch (IOException e) {
            try {
                server = create(0, https);
            } catch (IOException e2) {
                throw new IllegalStateException(e2);
            }
        }
        server.createContext("/", this::dispatch);
        server.setExecutor(executor);
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    private HttpServer create(int p, boolean https) throws IOException {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", p);
        if (!https) {
            return HttpServer.create(address, 0);
        }
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl()));
        return server;
    }

    private SSLContext ssl() throws IOException {
        if (sslContext == null) {
            try {
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                char[] pass = "changeit".toCharArray();
                try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/stand-in/keystore.p12"))) {
                    keyStore.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
                kmf.init(keyStore, pass);
                sslContext = SSLContext.getInstance("TLS", "SunJSSE");
                sslContext.init(kmf.getKeyManagers(), null, null);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return sslContext;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        HttpHandler handler = null;
        int best = -1;
        for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
            if (path.startsWith(e.getKey()) && e.getKey().length() > best) {
                best = e.getKey().length();
                handler = e.getValue();
            }
        }
        try {
            if (handler == null) {
                send(exchange, 404, "text/plain", "no stand-in route for " + path);
            } else {
                handler.handle(exchange);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", e.toString());
        } finally {
            exchange.close();
        }
    }

    /** Writes a whole reply. */
    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            exchange.getResponseBody().write(bytes);
        }
    }

    public synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        synchronized (StandInServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
