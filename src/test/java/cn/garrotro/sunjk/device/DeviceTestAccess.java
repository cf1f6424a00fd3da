package cn.garrotro.sunjk.device;

import java.util.function.BooleanSupplier;

import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoBindListener;

/** The device tests' server helpers for the other screens' tests. */
public final class DeviceTestAccess {

    public static void startServer() {
        AppServer.start();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppServer.waitFor(condition);
    }

    /** An SDK user with the device bound to it. */
    public static void registerAndBind(String uid, String sn, String no) throws Exception {
        BindRetryTest.register(uid);
        final boolean[] bound = {false};
        MiaoApplication.getMiaoHealthManager().bindDevice(sn, no, new MiaoBindListener() {
            @Override
            public void onBindDeviceSuccess(String deviceNo) {
                bound[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        AppServer.waitFor(() -> bound[0]);
    }

    private DeviceTestAccess() {
    }
}
