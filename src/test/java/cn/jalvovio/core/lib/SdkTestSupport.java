package cn.jalvovio.core.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import server.HealthApi;
import server.StandInServer;

/** Starts the stand-in server, points the SDK at it and initialises it as the app would. */
final class SdkTestSupport {
    private SdkTestSupport() {
    }

    static StandInServer start() {
        StandInServer server = StandInServer.start();
        ApiUrls.setBaseUrl("http://127.0.0.1:" + server.httpPort() + "/miao/");
        MiaoApplication.init(RuntimeEnvironment.getApplication(), HealthApi.appId(), HealthApi.appSecret());
        return server;
    }

    /** Runs the main looper until the condition holds (results are posted there from the pools). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Registers uid and waits for the answer. */
    static void register(String uid) throws Exception {
        final boolean[] done = new boolean[1];
        MiaoApplication.getMiaoHealthManager().registerUserIdentity(uid, new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        await(() -> done[0]);
    }
}
