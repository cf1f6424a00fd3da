/*
 * The @Before method builds a BluetoothLeService with Robolectric and registers it so that the
 * SDK's bindService for that component receives its binder. It then connects type 103 and serves
 * the 0x1808 service with the 0x2A18 characteristic. The tests feed notifications to check
 * parsing, the dropping of unmarked values, that a repeated connect delivers a reading once, and
 * that disconnecting unbinds while the next connect binds and opens a GATT again.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;

import com.dorvinix.open.BluetoothLeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** BJYC glucose meter (type 103) through its BluetoothLeService: connect, 0x2A18 notifications, parsed reading. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseMeterDeviceTest {
    static final String MAC = "00:15:83:00:00:18";
    static final String SVC = "00001808-0000-1000-8000-00805f9b34fb";
    static final String CHR = "00002a18-0000-1000-8000-00805f9b34fb";
    DevicePlay play;
    BluetoothGatt gatt;

    @Before
    public void meter() {
        play = new DevicePlay();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        // Without this mapping the bind would get no binder and the meter would never connect.
        shadowOf((android.app.Application) play.context).setComponentNameAndServiceForBindService(
                new ComponentName(play.context, BluetoothLeService.class), service.onBind(new Intent()));
        assertEquals(2, play.connect(103, MAC));
        gatt = play.gatt(MAC, DevicePlay.service(SVC, CHR));
    }

    @Test
    public void glucoseReadingReachesTheSdk() throws Exception {
        // Exactly one services message after discovery.
        assertEquals(1, play.of(2).size());
        // These bytes differ from those in valueWithoutTheMarkerIsDropped only in the third byte,
        // F1 against 01; only this form yields the 7.5 reading.
        DevicePlay.notify(gatt, SVC, CHR, (byte) 0x01, (byte) 0x4B, (byte) 0xF1, (byte) 0x23);
        assertEquals(7.5, play.readings(4, 1000).get(0).getDouble("glucoseValue"), 0.001);
    }

    @Test
    public void valueWithoutTheMarkerIsDropped() throws Exception {
        DevicePlay.notify(gatt, SVC, CHR, (byte) 0x01, (byte) 0x4B, (byte) 0x01, (byte) 0x23);
        // Only 100 ms is waited, because no reading is expected at all.
        assertTrue(play.readings(4, 100).isEmpty());
    }

    @Test
    public void secondConnectDeliversAReadingOnce() throws Exception {
        // A repeated connect on a connected meter must not add a second listener, so a single
        // notification gives exactly one reading.
        play.manager.connectDevice(MAC);
        DevicePlay.idle();
        DevicePlay.notify(gatt, SVC, CHR, (byte) 0x01, (byte) 0x4B, (byte) 0xF1, (byte) 0x23);
        assertEquals(1, play.readings(4, 1000).size());
    }

    @Test
    public void closeUnbindsTheServiceAndAConnectBindsItAgain() {
        play.manager.disConnected();
        // disConnected leaves no bound service connection.
        assertTrue(shadowOf((android.app.Application) play.context).getBoundServiceConnections().isEmpty());
        play.manager.connectDevice(MAC);
        DevicePlay.idle();
        assertEquals(1, shadowOf((android.app.Application) play.context).getBoundServiceConnections().size());
        // The reconnect opens a new GATT, and the shadow still lists the first one, so there are
        // two.
        assertEquals(2, shadowOf(play.adapter.getRemoteDevice(MAC)).getBluetoothGatts().size());
    }
}
