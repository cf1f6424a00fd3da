/*
 * Checks rules the SDK enforces around its calls: which device ids BleManager accepts and when,
 * how a device id string is parsed, how BLE payloads are filtered before they reach the listener
 * and the server, and how an HTTP error status is reported. The BLE test connects through a vendor
 * device class from BleUploadQueryTest. It drives that class by calling the static callback the
 * class captures, then queries the server to see what was uploaded.
 */
package cn.jalvovio.core.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import cn.jalvovio.core.lib.bluetooth.BleManager;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.util.DeviceAddressParser;
import cn.jalvovio.lib.MiaoHealth;
import cn.jalvovio.lib.enums.DataTypeEnum;
import cn.jalvovio.lib.listeners.MiaoConnectBleListener;
import cn.jalvovio.lib.listeners.MiaoDeviceListListener;
import cn.jalvovio.lib.model.DataBean;
import cn.jalvovio.lib.model.DeviceListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    private final List<Object> got = new ArrayList<>();

    /**
     * The application's Bluetooth adapter; shadowOf on it lets the tests switch Bluetooth on and
     * off.
     */
    private BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Test
    public void aDeviceIsReadyOnlyForARegisteredTypeWithBluetoothOn() {
        Context context = RuntimeEnvironment.getApplication();
        // Maps ids to device classes. initBleManager then gives 0 when Bluetooth is off or the id
        // was never registered, 2 for the VendorBand id and 1 for the PressureMonitor id.
        BleManager.register(953, BleUploadQueryTest.VendorBand.class);
        BleManager.register(954, BleScanConnectTest.PressureMonitor.class);
        // Bluetooth is switched off first, so the first 0 comes from the adapter state and not
        // from the id.
        shadowOf(adapter()).setEnabled(false);
        assertEquals(0, BleManager.getInstance().initBleManager(context, 953));
        shadowOf(adapter()).setEnabled(true);
        assertEquals(0, BleManager.getInstance().initBleManager(context, 999));
        assertEquals(2, BleManager.getInstance().initBleManager(context, 953));
        assertEquals(1, BleManager.getInstance().initBleManager(context, 954));
    }

    @Test
    public void theDeviceIdMayComeAsPageJson() {
        // In the cases shown, parse reads the deviceId field of a JSON object, accepts a bare
        // number with surrounding spaces, and yields 0 for anything else.
        assertEquals(101, DeviceAddressParser.parse("{\"deviceId\":\"101\",\"deviceSn\":\"BP37\"}"));
        assertEquals(113, DeviceAddressParser.parse(" 113 "));
        assertEquals(0, DeviceAddressParser.parse("BP37"));
        // There is no DataTypeEnum for 6, so the lookup gives null.
        assertNull(DataTypeEnum.getDataTypeEnumType(6));
    }

    @Test
    public void repeatedPayloadsAndGlucoseOver1000AreDroppedAndAScaleReadingWithoutAMeasureIsNotUploaded() throws Exception {
        MiaoHealth health = SdkTestSupport.start();
        SdkTestSupport.register("rules-user");
        BleManager.register(955, BleUploadQueryTest.VendorBand.class);
        shadowOf(adapter()).setEnabled(true);
        // Cleared so the wait below passes only once this connect has set the callback again.
        BleUploadQueryTest.deviceCallback = null;
        health.fetchBLEConnect("955", "YOL", "SCALE-R", new HashMap(), new MiaoConnectBleListener() {
            @Override
            public void onBleStatusChange(int status, String msg) {
            }

            @Override
            public <T extends DataBean> void onBleDataResponse(DataTypeEnum type, T bean) {
                got.add(type);
            }

            @Override
            public void onBleDataErr() {
                got.add("err");
            }

            @Override
            public void onBleDeviceMsg(int code, String msg) {
            }
        });
        SdkTestSupport.await(() -> BleUploadQueryTest.deviceCallback != null);
        // Five payloads: a glucose value of 1200, the same scale payload twice, a scale payload
        // with operationType 1, and text that is not JSON. Only the first scale payload and the
        // operationType 1 payload reach the listener as DATA_SLIMMING. The glucose reading over
        // 1000 and the repeated payload give no callback, and the non-JSON text gives
        // onBleDataErr.
        for (String payload : new String[]{
                "{\"deviceType\":4,\"glucoseValue\":1200}",
                "{\"deviceType\":7,\"operationType\":0,\"weight\":70.1}",
                "{\"deviceType\":7,\"operationType\":0,\"weight\":70.1}",
                "{\"deviceType\":7,\"operationType\":1,\"weight\":70.2}",
                "not json"}) {
            BleUploadQueryTest.deviceCallback.onParseCallback(0, payload, true);
            // Runs the main looper after each payload, so the callbacks run in payload order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[DATA_SLIMMING, DATA_SLIMMING, err]", got.toString());
        // Waits until at least one reading lands, then sleeps 300 ms so a second upload would have
        // time to appear before the check for exactly one.
        SdkTestSupport.await(() -> SdkTestSupport.query("YOL", "SCALE-R", DataTypeEnum.DATA_SLIMMING).size() > 0);
        Thread.sleep(300);
        assertEquals(1, SdkTestSupport.query("YOL", "SCALE-R", DataTypeEnum.DATA_SLIMMING).size());
        // The glucose value over 1000 was never uploaded.
        assertEquals(0, SdkTestSupport.query("YOL", "SCALE-R", DataTypeEnum.DATA_BLOOD_GLUCOSE).size());
    }

    @Test
    public void anHttpErrorReachesOnErrorWithTheHttpCode() throws Exception {
        MiaoHealth health = SdkTestSupport.start();
        SdkTestSupport.register("http-error-user");
        StandInServer.start().route("/busy/", exchange -> StandInServer.send(exchange, 503, "text/plain", "busy"));
        String saved = ApiUrls.DEVICE_SEARCH_URL;
        // Points device search at /busy/search on the same host, which answers status 503 with the
        // text "busy".
        ApiUrls.DEVICE_SEARCH_URL = ApiUrls.BASE_URL.replace("/miao/", "/busy/search");
        health.fetchSearchDevice(0, "x", new MiaoDeviceListListener() {
            @Override
            public void onDeviceLisResponse(DeviceListBean deviceListBean) {
                got.add("answered");
            }

            @Override
            public void onError(int code, String msg) {
                got.add(code + " " + msg);
            }
        });
        // The search URL is restored in finally, so a timeout does not leave later tests pointed
        // at the failing route.
        try {
            SdkTestSupport.await(() -> got.size() == 1);
        } finally {
            ApiUrls.DEVICE_SEARCH_URL = saved;
        }
        // The code is the HTTP status and the message is "HTTP 503", not the response body.
        assertEquals("503 HTTP 503", got.get(0));
    }
}
