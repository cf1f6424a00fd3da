package cn.garrotro.sunjk.device;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoQueryApiDataListener;
import cn.jalvovio.lib.model.DataBean;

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

    /** Waits until the SDK's upload of a reading has reached the server (asks the SDK like a screen does). */
    public static void waitForUpload(String sn, String no, DataTypeEnum type) throws Exception {
        final int[] found = {-1};
        long end = System.currentTimeMillis() + 30000;
        while (found[0] < 1 && System.currentTimeMillis() < end) {
            found[0] = -1;
            MiaoApplication.getMiaoHealthManager().fetchApiDeviceData(sn, no, 0, Long.MAX_VALUE, type, new MiaoQueryApiDataListener() {
                @Override
                public <T extends DataBean> void onApiDataResponse(DataTypeEnum t, ArrayList<T> list) {
                    found[0] = list.size();
                }

                @Override
                public void onError(int code, String msg) {
                    found[0] = 0;
                }
            });
            AppServer.waitFor(() -> found[0] >= 0);
        }
    }

    private DeviceTestAccess() {
    }
}
