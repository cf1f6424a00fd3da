package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.torvavio.ble.BleClientFactory;
import com.torvavio.ble.BleClientImpl;
import com.torvavio.ble.BodyMeasurement;
import com.torvavio.ble.MeasurementData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** QN body-fat scale (type 112): the scale is found by its MAC, measures the user, the reading reaches the SDK. */
@RunWith(RobolectricTestRunner.class)
public class YOLSdkInfoTest {
    static final String MAC = "C8:B2:1E:00:11:22";

    @Test
    public void scaleMeasurementReachesTheSdk() throws Exception {
        DevicePlay play = new DevicePlay();
        assertEquals(2, play.connect(112, MAC));
        for (ScanCallback cb : shadowOf(play.adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(1, new ScanResult(DevicePlay.device(MAC, "QN-Scale"), null, -60, 0));
        }
        DevicePlay.idle();
        assertEquals(1, play.of(1).size());
        MeasurementData data = new MeasurementData(Arrays.asList(new BodyMeasurement(2, 65.456f),
                new BodyMeasurement(3, 21.37f), new BodyMeasurement(4, 18.25f), new BodyMeasurement(13, "标准型")));
        ((BleClientImpl) BleClientFactory.getInstance(play.context)).deliverMeasurement(MAC, data);

        List<JSONObject> got = play.readings(7, 1000);
        assertEquals(1, got.size());
        JSONObject r = got.get(0);
        assertEquals(65.46, r.getDouble("weight"), 0.001);
        assertEquals(21.4, r.getDouble("bmi"), 0.001);
        assertEquals(18.3, r.getDouble("inFat"), 0.001);
        assertEquals("kg", r.getString("unit"));
        assertEquals(2, r.getInt("operationType"));
    }

    @Test
    public void scanEndsAfterTheTimeoutWithTheScalesFound() throws Exception {
        DevicePlay play = new DevicePlay();
        assertEquals(2, play.manager.initBleManager(play.context, 112));
        play.manager.scanBluetooth(3000);
        for (ScanCallback cb : shadowOf(play.adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(1, new ScanResult(DevicePlay.device(MAC, "QN-Scale"), null, -60, 0));
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(shadowOf(play.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        List<HashMap<String, Object>> lists = play.of(4);
        assertTrue(((Map<?, ?>) lists.get(lists.size() - 1).get("result")).containsKey("QN-Scale:" + MAC));
        assertEquals(1, play.manager.initBleManager(play.context, 106)); // the scale, never connected, is closed
    }
}
