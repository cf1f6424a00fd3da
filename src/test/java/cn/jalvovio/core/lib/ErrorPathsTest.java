/*
 * Checks three ways a call ends in onError: an access token the server rejects, a request signed
 * with the wrong app secret, and a 200 reply whose body is HTML. Each listener appends "code
 * message", or "answered" on success, to errors, so every test compares a single formatted string.
 * Tests that change shared state, the app secret or ApiUrls.CHECK_BIND_URL, restore it in a
 * finally block, so later tests in the same JVM see the values SdkTestSupport set.
 */
package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.store.UserTokenStore;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.model.DeviceListBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {
    /**
     * One entry per listener callback, whether success or error.
     */
    private final List<String> errors = new ArrayList<>();

    private final MiaoDeviceListListener listListener = new MiaoDeviceListListener() {
        @Override
        public void onDeviceLisResponse(DeviceListBean deviceListBean) {
            errors.add("answered");
        }

        @Override
        public void onError(int code, String msg) {
            errors.add(code + " " + msg);
        }
    };

    @Test
    public void aServerErrorStatusReachesOnErrorWithItsCodeAndMessage() throws Exception {
        MiaoHealth health = SdkTestSupport.start();
        SdkTestSupport.register("error-user");
        // Overwrites the stored token for the current openId with a value the server never issued,
        // so the list call is answered 403 "invalid user token".
        UserTokenStore.saveUserToken(null, UserTokenStore.getOpenId(), "not-the-token");
        health.fetchDeviceList(0, 0, listListener);
        SdkTestSupport.await(() -> errors.size() == 1);
        assertEquals("403 invalid user token", errors.get(0));
    }

    @Test
    public void aBadSignIsRefused() throws Exception {
        MiaoHealth health = SdkTestSupport.start();
        SdkTestSupport.register("sign-user");
        // Keeps the app id but swaps the secret, so the request's sign no longer matches what the
        // server expects and it answers 401.
        UserTokenStore.saveAppInfo(null, UserTokenStore.getOpenAppId(), "wrong-secret");
        try {
            health.fetchDeviceList(0, 0, listListener);
            SdkTestSupport.await(() -> errors.size() == 1);
        } finally {
            // Puts back the id and secret that SdkTestSupport.start passed to
            // MiaoApplication.init.
            UserTokenStore.saveAppInfo(null, server.HealthApi.appId(), server.HealthApi.appSecret());
        }
        assertEquals("401 unknown app or bad sign", errors.get(0));
    }

    @Test
    public void aReplyThatIsNotJsonGivesErrorCode2() throws Exception {
        MiaoHealth health = SdkTestSupport.start();
        SdkTestSupport.register("html-user");
        // The added route answers status 200 with an HTML body for every path under /not-json/.
        StandInServer.start().route("/not-json/", exchange ->
                StandInServer.send(exchange, 200, "text/html", "<html>maintenance</html>"));
        String saved = ApiUrls.CHECK_BIND_URL;
        ApiUrls.CHECK_BIND_URL = ApiUrls.BASE_URL.replace("/miao/", "/not-json/check");
        try {
            health.checkDevice("BP37", "X", new MiaoCheckBindListener() {
                @Override
                public void onCheckBindRespone(int status) {
                    errors.add("answered");
                }

                @Override
                public void onError(int code, String msg) {
                    errors.add(code + " " + msg);
                }
            });
            SdkTestSupport.await(() -> errors.size() == 1);
        } finally {
            ApiUrls.CHECK_BIND_URL = saved;
        }
        // A body that cannot be parsed as JSON is reported with code 2, and the message is
        // expected to begin with "http:".
        assertTrue(errors.get(0), errors.get(0).startsWith("2 http:"));
    }
}
