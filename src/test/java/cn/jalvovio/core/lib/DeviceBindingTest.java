/*
 * Covers device binding: checking a serial number's status, binding it, refusing a second user's
 * bind, listing the user's bound devices, and unbinding one device or all of them. A shared
 * results list collects every listener answer in arrival order. The check and bind helpers note
 * the list size before a call and return the element at that index once the list grows. Because of
 * this, calls must run one at a time, and tests index into the list by counting earlier calls.
 * Each test sets health and the current user through SdkTestSupport.start and register.
 */
package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;

import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.listeners.MiaoBindListener;
import cn.jalvovio.lib.listeners.MiaoCheckBindListener;
import cn.jalvovio.lib.listeners.MiaoUnBindAllListener;
import cn.jalvovio.lib.listeners.MiaoUnBindListener;
import cn.jalvovio.lib.listeners.MiaoUserDeviceListListener;
import cn.jalvovio.lib.model.BindDeviceListBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceBindingTest {
    /**
     * Holds the answers of every call in a test in arrival order; the indices used in the asserts
     * depend on how many calls came before.
     */
    private final List<Object> results = new ArrayList<>();
    private MiaoHealth health;

    /**
     * Returns the status the server reports. The tests expect 1 for an unbound device, 3 once the
     * current user has bound it, and 2 when another user holds it. An error adds a String instead,
     * so the Integer cast throws and the test fails.
     */
    private int check(String sn, String no) throws Exception {
        int before = results.size();
        health.checkDevice(sn, no, new MiaoCheckBindListener() {
            @Override
            public void onCheckBindRespone(int status) {
                results.add(status);
            }

            @Override
            public void onError(int code, String msg) {
                results.add("error " + code);
            }
        });
        SdkTestSupport.await(() -> results.size() > before);
        return (Integer) results.get(before);
    }

    /**
     * Returns the device number on success or the Integer error code on failure, so callers can
     * assert either one. For example, the second user's bind yields 40120.
     */
    private Object bind(String sn, String no) throws Exception {
        int before = results.size();
        health.bindDevice(sn, no, new MiaoBindListener() {
            @Override
            public void onBindDeviceSuccess(String deviceNo) {
                results.add(deviceNo);
            }

            @Override
            public void onError(int code, String msg) {
                results.add(code);
            }
        });
        SdkTestSupport.await(() -> results.size() > before);
        return results.get(before);
    }

    @Test
    public void checkThenBindAndASecondUsersBindIsRefused() throws Exception {
        health = SdkTestSupport.start();
        SdkTestSupport.register("bind-a");
        assertEquals(1, check("BP37", "SN-0001"));
        assertEquals("SN-0001", bind("BP37", "SN-0001"));
        assertEquals(3, check("BP37", "SN-0001"));

        // Registering another uid makes the following check and bind run as bind-b, while SN-0001
        // stays bound to bind-a.
        SdkTestSupport.register("bind-b");
        assertEquals(2, check("BP37", "SN-0001"));
        assertEquals(40120, bind("BP37", "SN-0001"));
    }

    @Test
    public void myDevicesListsTheBoundOnes() throws Exception {
        health = SdkTestSupport.start();
        SdkTestSupport.register("list-user");
        // The bind answer takes index 0, so the device list answer is index 1 and the wait is for
        // size 2.
        bind("MN58", "AA:BB:CC:00:00:01");
        health.fetchUserDeviceList(1, new MiaoUserDeviceListListener() {
            @Override
            public void onUserDeviceListResponse(BindDeviceListBean bindDeviceListBean) {
                results.add(bindDeviceListBean);
            }

            @Override
            public void onError(int code, String msg) {
                results.add(code);
            }
        });
        SdkTestSupport.await(() -> results.size() == 2);
        BindDeviceListBean mine = (BindDeviceListBean) results.get(1);
        assertEquals(1, mine.getData().size());
        assertEquals("AA:BB:CC:00:00:01", mine.getData().get(0).getDevice_no());
        // The bound device's name must match what the server reports for MN58.
        assertEquals("MN58 体温计", mine.getData().get(0).getDevice_name());
    }

    @Test
    public void unbindOneThenUnbindAll() throws Exception {
        health = SdkTestSupport.start();
        SdkTestSupport.register("unbind-user");
        bind("YOL", "SCALE-1");
        bind("YOL", "SCALE-2");
        bind("iCT", "BAND-1");
        // The three binds filled indices 0 to 2, so the unbind answer is index 3.
        health.unbindDevice("YOL", "SCALE-1", new MiaoUnBindListener() {
            @Override
            public void onUnBindResponse(int status) {
                results.add(status);
            }

            @Override
            public void onError(int code, String msg) {
                results.add("error " + code);
            }
        });
        SdkTestSupport.await(() -> results.size() == 4);
        assertEquals(1, results.get(3));
        // After the unbind, SCALE-1 checks as unbound again; this check's answer takes index 4.
        assertEquals(1, check("YOL", "SCALE-1"));

        // The unbind-all answer therefore lands at index 5, and the wait is for size 6.
        health.unbindAllDevice(new MiaoUnBindAllListener() {
            @Override
            public void onUnBindResponse(int count) {
                results.add(count);
            }

            @Override
            public void onError(int code, String msg) {
                results.add("error " + code);
            }
        });
        SdkTestSupport.await(() -> results.size() == 6);
        // The count is 2 because SCALE-2 and BAND-1 were still bound; BAND-1 must then check as
        // unbound.
        assertEquals(2, results.get(5));
        assertEquals(1, check("iCT", "BAND-1"));
    }
}
