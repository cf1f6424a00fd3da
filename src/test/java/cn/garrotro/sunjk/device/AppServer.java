package cn.garrotro.sunjk.device;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import cn.garrotro.sunjk.Md5Signer;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.lib.MiaoApplication;
import org.robolectric.RuntimeEnvironment;
import server.HealthApi;
import server.StandInServer;

/** The stand-in server for the device screens' tests: started once, driven by signed posts like the app's. */
final class AppServer {

    static StandInServer start() throws Exception {
        // The server side's JSSE reads EC parameters from the first provider, the Conscrypt that Robolectric puts
        // first, which fails on binary curves; so JSSE is set up once without it.
        Provider[] providers = Security.getProviders();
        if (providers[0].getName().equals("Conscrypt")) {
            Security.removeProvider("Conscrypt");
            try {
                SSLContext.getInstance("TLS", "SunJSSE").init(null, null, null);
                SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
                ssl.init(null, null, null);
                ssl.createSSLEngine();
            } finally {
                Security.insertProviderAt(providers[0], 1);
            }
        }
        // Robolectric's Conscrypt ignores javax.net.ssl.trustStore: connections trust the stand-in's certificate from it.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            trust.load(in, System.getProperty("javax.net.ssl.trustStorePassword").toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS", "SunJSSE");
        client.init(null, tmf.getTrustManagers(), null);
        StandInServer server = StandInServer.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(new ToStandIn(client.getSocketFactory(), server.port()));
        // the health SDK as the app starts it, with the credentials and address the stand-in knows
        ApiUrls.setBaseUrl("http://127.0.0.1:" + server.httpPort() + "/miao/");
        MiaoApplication.init(RuntimeEnvironment.getApplication(), HealthApi.appId(), HealthApi.appSecret());
        return server;
    }

    /** A signed form post as the app sends it; returns the reply. */
    static String post(String url, LinkedHashMap<String, String> params) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = new Md5Signer().signParams(params, timestamp);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        body.append("timestamp_tag=").append(timestamp).append("&sign_tag=").append(sign);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(30000);
        c.setReadTimeout(30000);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    static LinkedHashMap<String, String> form(String... keyValues) {
        LinkedHashMap<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put(keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    /** Runs the main looper until the condition holds (network replies arrive there), at most 60 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Port 443 (the code's https addresses) is reached at this run's server, which listens elsewhere when another
     * test run holds 443; TLS is layered over that connection.
     */
    static final class ToStandIn extends SSLSocketFactory {
        private final SSLSocketFactory tls;
        private final int port;

        ToStandIn(SSLSocketFactory tls, int port) {
            this.tls = tls;
            this.port = port;
        }

        private InetSocketAddress map(InetSocketAddress a) {
            return a.getPort() == 443 ? new InetSocketAddress(a.getAddress(), port) : a;
        }

        @Override
        public Socket createSocket() {
            return new Socket() {
                @Override
                public void connect(SocketAddress endpoint, int timeout) throws IOException {
                    super.connect(map((InetSocketAddress) endpoint), timeout);
                }
            };
        }

        @Override
        public Socket createSocket(Socket s, String host, int p, boolean autoClose) throws IOException {
            return tls.createSocket(s, host, p, autoClose);
        }

        @Override
        public Socket createSocket(String host, int p) throws IOException {
            Socket s = createSocket();
            s.connect(new InetSocketAddress(host, p));
            return tls.createSocket(s, host, p, true);
        }

        @Override
        public Socket createSocket(String host, int p, InetAddress local, int localPort) throws IOException {
            return createSocket(host, p);
        }

        @Override
        public Socket createSocket(InetAddress host, int p) throws IOException {
            return createSocket(host.getHostName(), p);
        }

        @Override
        public Socket createSocket(InetAddress host, int p, InetAddress local, int localPort) throws IOException {
            return createSocket(host.getHostName(), p);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return tls.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return tls.getSupportedCipherSuites();
        }
    }

    private AppServer() {
    }
}
