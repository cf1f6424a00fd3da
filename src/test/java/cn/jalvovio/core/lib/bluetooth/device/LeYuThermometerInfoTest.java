/*
 * The first test connects type 106 through BleManager, serves the FFF0 service, and notifies three
 * bytes, which come back as one type 5 reading of "36.9". The second test builds a
 * LeYuThermometerInfo directly, closes its GATT, then sets a recording callback through
 * onServicesDiscovered and parses the same bytes written as hex text. A callback set after the
 * close must still receive the result.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGatt;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LeYu MN58 thermometer (type 106) over the SDK's own GATT: a notified reading reaches the SDK. */
@RunWith(RobolectricTestRunner.class)
public class LeYuThermometerInfoTest {
    static final String MAC = "A4:C1:38:00:00:58";
    static final String SVC = "0000FFF0-0000-1000-8000-00805f9b34fb";
    static final String CHR = "0000FFF1-0000-1000-8000-00805f9b34fb";

    @Test
    public void temperatureReachesTheSdk() throws Exception {
        DevicePlay play = new DevicePlay();
        assertEquals(1, play.connect(106, MAC));
        BluetoothGatt gatt = play.gatt(MAC, DevicePlay.service(SVC, CHR));
        // Exactly one services message after discovery.
        assertEquals(1, play.of(2).size());
        DevicePlay.notify(gatt, SVC, CHR, (byte) 0x01, (byte) 0x0E, (byte) 0x6A);

        List<JSONObject> got = play.readings(5, 1000);
        // One notification gives exactly one reading.
        assertEquals(1, got.size());
        assertEquals("36.9", got.get(0).getString("temperature"));
    }

    @Test
    public void readingsArriveAfterCloseAndNewDiscovery() {
        final List<String> got = new ArrayList<>();
        LeYuThermometerInfo t = new LeYuThermometerInfo(RuntimeEnvironment.getApplication());
        // The close comes before the callback is set, so the parse below shows that a close does
        // not stop later callbacks.
        t.closeBluetoothGatt();
        t.onServicesDiscovered(new IDeviceCallback() {
            @Override
            public void onParseCallback(int uuidType, String json, boolean ok) {
                got.add(json);
            }

            @Override
            public void deviceMsgCallBack(int code, String msg) {
            }
        });
        // The same three bytes as in the first test, as space-separated hex text.
        t.parse(4, "01 0E 6A");
        assertEquals(1, got.size());
    }
}
