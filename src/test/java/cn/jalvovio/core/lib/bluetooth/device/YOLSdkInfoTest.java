/*
 * The first test connects type 112 and checks that the engine registered no scan callback, that
 * the client refuses a measurement for MAC, and that no connected message or type 7 reading
 * appears. The second test checks that a scan without an engine still ends on its timeout, with an
 * empty list, and that a later initBleManager for another type still succeeds.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.torvavio.ble.BleClientFactory;
import com.torvavio.ble.BleClientImpl;
import com.torvavio.ble.BodyMeasurement;
import com.torvavio.ble.MeasurementData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** QN body-fat scale (type 112): its engine's app id is never registered, so no scale is found or measured. */
@RunWith(RobolectricTestRunner.class)
public class YOLSdkInfoTest {
    static final String MAC = "C8:B2:1E:00:11:22";

    @Test
    public void unregisteredEngineFindsNoScaleAndReadsNothing() throws Exception {
        DevicePlay play = new DevicePlay();
        assertEquals(2, play.connect(112, MAC));
        // No LE scan callback is registered, so the engine never started a scan.
        assertTrue(shadowOf(play.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        MeasurementData data = new MeasurementData(Arrays.asList(new BodyMeasurement(2, 65.456f)));
        // deliverMeasurement returns false because no scale is connected to take it.
        assertFalse(((BleClientImpl) BleClientFactory.getInstance(play.context)).deliverMeasurement(MAC, data));
        assertTrue(play.of(1).isEmpty());
        // 200 ms is enough, since no reading is expected.
        assertTrue(play.readings(7, 200).isEmpty());
    }

    @Test
    public void refusedScanEndsAfterTheTimeoutWithNoScale() throws Exception {
        DevicePlay play = new DevicePlay();
        assertEquals(2, play.manager.initBleManager(play.context, 112));
        play.manager.scanBluetooth(3000);
        // The scan request starts nothing on the adapter either.
        assertTrue(shadowOf(play.adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        // Advancing 3 s of looper time reaches the scan's 3000 ms timeout.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        List<HashMap<String, Object>> lists = play.of(4);
        // The last what-4 message is checked, because any earlier list messages would precede the
        // final one sent at the timeout.
        assertTrue(((Map<?, ?>) lists.get(lists.size() - 1).get("result")).isEmpty());
        assertEquals(1, play.manager.initBleManager(play.context, 106)); // the scale, never connected, is closed
    }
}
