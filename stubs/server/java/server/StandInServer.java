// Stand-in server (not the real service): one small HTTP/HTTPS server on this machine standing for the outside hosts
// the app and its SDKs call (the health SDK's API, the app's own API hosts, the band and BP SDK hosts, ...). It keeps
// real state in memory. Test runs point the code's example host names at it (stubs/server/hosts, turned by
// stubs/server/gen-cert.sh into target/stand-in/hosts with this checkout's own loopback address, given with
// -Djdk.net.hosts.file) and trust its self-signed certificate (-Djavax.net.ssl.trustStore); the addresses in the code
// stay as written. It binds the address of "stand-in.local": HTTPS on 443 and plain HTTP on 80 (free ports if those
// can't be bound), plus the ports the code's URLs name (listen). Each API lives in its own handler class, registered
// in start() with one line.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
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
    private final InetAddress address = address();
    private SSLContext sslContext;
    private int port = -1;
    private int httpPort = -1;

    private StandInServer() {
    }

    private static InetAddress address() {
        try {
            return InetAddress.getByName("stand-in.local");
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress();
        }
    }

    public static synchronized StandInServer start() {
        if (instance == null) {
            StandInServer s = new StandInServer();
            s.port = s.listen(Integer.getInteger("standin.https.port", 443), true);
            s.httpPort = s.listen(Integer.getInteger("standin.http.port", 80), false);
            s.listen(9091, true);
            s.listen(20060, false);
            // API handlers, one line each:
            s.route("/miao/", new HealthApi());
            AppApi.register(s);
            s.route("/plugins/", new BandServiceApi());
            s.route("/firmware/", new BandServiceApi());
            s.route("/openApi.json", new BpOpenApi());
            s.route(UploadHandler.PREFIX, new UploadHandler());
            s.route("/api/sportdata/", AppApi.get());
            s.route("/meldavex/", new MeldavexDeviceServer());
            s.route("/report/getReport.html", new ReportPage());
            instance = s;
        }
        return instance;
    }

    /**
     * Runs the server on its own until the process is stopped, e.g. after `mvn test-compile`:
     * java -cp "target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
     * -Djdk.net.hosts.file=target/stand-in/hosts server.StandInServer
     */
    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start();
        System.out.println("stand-in server on " + s.host() + ": https " + s.port() + ", http " + s.httpPort());
        Thread.currentThread().join();
    }

    /** the address it listens on (that of stand-in.local, else 127.0.0.1) */
    public String host() {
        return address.getHostAddress();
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
        // started from a daemon thread, so that its dispatcher thread (which inherits that) keeps no JVM alive
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        servers.add(server);
        return server.getAddress().getPort();
    }

    private HttpServer create(int p, boolean https) throws IOException {
        InetSocketAddress address = new InetSocketAddress(this.address, p);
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
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keyStore, pass);
                // the default provider: under Robolectric that is Conscrypt, whose EC parameters the JDK's own TLS
                // engine can't start with
                sslContext = SSLContext.getInstance("TLS");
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
