/*
 * Loads the device page for YOL into a Robolectric WebView through MiaoCoreApp.loadDeviceWebPage
 * and reads back the URL and extra headers that the shadow recorded. It then fetches that URL
 * directly, because the shadow only records the load and does not fetch the page, and checks that
 * the served page names the device.
 */
package cn.jalvovio.core.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceWebPageTest {

    @Test
    public void loadsTheDevicePageWithTheUsersToken() throws Exception {
        SdkTestSupport.start();
        SdkTestSupport.register("page-user");
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // The third argument is passed as null.
        MiaoCoreApp.loadDeviceWebPage(webView, "YOL", null);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Passing the URL as the message shows it when the query parameters are missing.
        assertTrue(url, url.contains("device_sn=YOL") && url.contains("access_token="));
        // The load must carry an X-Request-Id header alongside the URL.
        assertTrue(shadowOf(webView).getLastAdditionalHttpHeaders().containsKey("X-Request-Id"));
        // A plain java.net.URL fetch of the recorded address gets the page the server returns for
        // it.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("YOL 体脂秤"));
        }
    }
}
