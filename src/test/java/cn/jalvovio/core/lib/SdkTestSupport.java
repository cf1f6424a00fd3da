/*
 * Shared setup for the SDK tests. start brings up StandInServer, sets the ApiUrls base to its HTTP
 * address under /miao/, calls MiaoApplication.init with HealthApi's credentials and returns the
 * health manager. register and query wrap asynchronous SDK calls and block on await until their
 * listener answers. Callers run start first, then register, before any call that needs a user
 * token.
 */
package cn.jalvovio.core.lib;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import cn.jalvovio.lib.model.DataBean;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import server.HealthApi;
import server.StandInServer;

/** Starts the stand-in server, points the SDK at it and initialises it as the app would. */
final class SdkTestSupport {
    private SdkTestSupport() {
    }

    /**
     * Every call re-points ApiUrls and re-initialises the SDK, so each test begins from the same
     * server address and app credentials.
     */
    static MiaoHealth start() {
        StandInServer server = StandInServer.start();
        ApiUrls.setBaseUrl("http://" + server.host() + ":" + server.httpPort() + "/miao/");
        MiaoApplication.init(RuntimeEnvironment.getApplication(), HealthApi.appId(), HealthApi.appSecret());
        return MiaoApplication.getMiaoHealthManager();
    }

    /** Runs the main looper until the condition holds (results are posted there from the pools). */
    static void await(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 seconds from now; the condition is tested first, so one that already
        // holds returns without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Idling and then sleeping 10 ms between polls gives pool threads time to post their
            // results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Registers uid and waits for the answer. */
    static void register(String uid) throws Exception {
        // A one-element array lets the anonymous listener set a flag that the lambda below can
        // read.
        final boolean[] done = new boolean[1];
        MiaoApplication.getMiaoHealthManager().registerUserIdentity(uid, new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
                // Any registration error is raised as an AssertionError carrying the code and
                // message.
                throw new AssertionError(code + " " + msg);
            }
        });
        await(() -> done[0]);
    }

    /** fetchApiDeviceData over all time; returns the list handed to the listener. */
    static ArrayList<? extends DataBean> query(String sn, String no, DataTypeEnum type) throws Exception {
        // Stays null until the listener answers, so even an empty list ends the wait.
        final AtomicReference<ArrayList<? extends DataBean>> result = new AtomicReference<>();
        // A range from 0 to Long.MAX_VALUE covers every measurement time.
        MiaoApplication.getMiaoHealthManager().fetchApiDeviceData(sn, no, 0, Long.MAX_VALUE, type, new MiaoQueryApiDataListener() {
            @Override
            public <T extends DataBean> void onApiDataResponse(DataTypeEnum dataTypeEnum, ArrayList<T> beans) {
                result.set(beans);
            }

            @Override
            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        await(() -> result.get() != null);
        return result.get();
    }
}
