/*
 * Shared setup for the device tests. start brings up StandInServer and initialises the SDK against
 * it, and post sends a form signed by Md5Signer and returns the reply body. form builds the
 * ordered parameter map, and waitFor pumps the main looper until a condition holds.
 */
package cn.garrotro.sunjk.device;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;


import cn.garrotro.sunjk.Md5Signer;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.lib.MiaoApplication;
import org.robolectric.RuntimeEnvironment;
import server.HealthApi;
import server.StandInServer;

/** The stand-in server for the device screens' tests: started once, driven by signed posts like the app's. */
final class AppServer {

    /**
     * Call before building any screen that talks to the SDK; the server is returned for tests that
     * need its address.
     */
    static StandInServer start() {
        StandInServer server = StandInServer.start();
        // the health SDK as the app starts it, with the credentials and address the stand-in knows
        ApiUrls.setBaseUrl("http://" + server.host() + ":" + server.httpPort() + "/miao/");
        MiaoApplication.init(RuntimeEnvironment.getApplication(), HealthApi.appId(), HealthApi.appSecret());
        return server;
    }

    /** A signed form post as the app sends it; returns the reply. */
    static String post(String url, LinkedHashMap<String, String> params) throws Exception {
        // The same timestamp goes into the signature and into the timestamp_tag field, so the
        // server can check the sign against the sent values.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = new Md5Signer().signParams(params, timestamp);
        StringBuilder body = new StringBuilder();
        // Pairs are URL-encoded in the map's insertion order, and each ends with '&', so the tags
        // follow directly. For example, form("userId", "u1") gives
        // userId=u1&timestamp_tag=<ms>&sign_tag=<sign>.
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
        // HttpURLConnection throws from getInputStream on a status of 400 or above, so a server
        // error reaches the caller as an exception rather than a body.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /**
     * Takes alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and a repeated key keeps its first position but takes the last value.
     */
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
            // The deadline is 60 seconds. After the condition holds, the looper is idled once
            // more, so callbacks queued along with the reply run before the caller asserts.
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Never instantiated; every member is static.
     */
    private AppServer() {
    }
}
