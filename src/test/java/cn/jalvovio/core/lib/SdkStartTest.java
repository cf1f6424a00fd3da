/*
 * Checks the start-up done by the app's own Application class instead of SdkTestSupport. The
 * stored open app id must already equal AppConfig.APP_KEY when the test begins. The test then
 * starts the server and sets the base URL, but never calls MiaoApplication.init, so the
 * registration that must succeed uses the credentials the app itself supplied.
 */
package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;

import cn.garrotro.sunjk.support.AppConfig;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.store.UserTokenStore;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The app's Application starts the SDK with the app's credentials, and the server checks them. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void theAppStartsTheSdkWithItsOwnCredentials() throws Exception {
        // Checked before any other call, so the value can only come from the app's own start-up.
        assertEquals(AppConfig.APP_KEY, UserTokenStore.getOpenAppId());
        StandInServer server = StandInServer.start();
        ApiUrls.setBaseUrl("http://" + server.host() + ":" + server.httpPort() + "/miao/");
        final List<String> got = new ArrayList<>();
        MiaoApplication.getMiaoHealthManager().registerUserIdentity("start-user", new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                got.add("registered");
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are recorded as text, so a failed assert shows the code and message.
                got.add(code + " " + msg);
            }
        });
        SdkTestSupport.await(() -> got.size() == 1);
        assertEquals("registered", got.get(0));
    }
}
