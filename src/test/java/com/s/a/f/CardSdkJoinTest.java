/*
 * Covers three paths into the band SDK: the health SDK's BleManager scanning for bands,
 * MeldavexSdk pairing a band, and DeviceServiceImpl binding, updating and unbinding a device on
 * the device server. Before each test the default Bluetooth adapter is enabled and a local server
 * is started. DefaultMessageSender is pointed at that server's HTTP port, so the device-service
 * calls reach it.
 */
package com.s.a.f;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;
import cn.jalvovio.core.lib.bluetooth.BleManager;
import com.s.a.f.b.device.DeviceServiceImpl;
import com.s.a.util.HexUtil;
import com.s.app.xml.transport.impl.DefaultMessageSender;
import com.s.ble.comm.BleManager2;
import com.s.lib.api.MeldavexDevice;
import java.time.Duration;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import server.MeldavexDeviceServer;
import server.StandInServer;

/** The band SDK as the health SDK reaches it, and the vendor device server behind it. */
@RunWith(RobolectricTestRunner.class)
public class CardSdkJoinTest {
    private static final String MAC = "C0:11:22:33:44:66";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInServer server = StandInServer.start();
        DefaultMessageSender.setUrl("http://stand-in.local:" + server.httpPort() + "/meldavex/device");
    }

    @Test
    public void registryStartsBandAndScanListsIt() {
        AtomicReference<Map<?, ?>> result = new AtomicReference<>();
        // Keeps only the first message's result map: once it is set, compareAndSet ignores later
        // messages.
        Observer observer = (o, msg) -> result.compareAndSet(null, (Map<?, ?>) ((Map<?, ?>) msg).get("result"));
        BleManager.getInstance().addObserver(observer);
        assertEquals(2, BleManager.getInstance().initBleManager(app, 111));
        BleManager.getInstance().scanBluetooth(10000);

        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(dev).setName("W2");
        BluetoothAdapter.LeScanCallback cb = shadowOf(adapter).getSingleLeScanCallback();
        // A device with an unrelated advert, which must not appear in the result.
        cb.onLeScan(ShadowBluetoothDevice.newInstance("C0:99:99:99:99:99"), -60, HexUtil.hexToBytes("0201060309AABBCC"));
        // The band's advert arrives twice here, yet the result holds a single entry for it.
        cb.onLeScan(dev, -50, HexUtil.hexToBytes("0201004D4458040000"));
        cb.onLeScan(dev, -50, HexUtil.hexToBytes("0201004D4458040000"));
        // Idling 11 s of main-looper time passes the 10 s scan length given above, so the end of
        // the scan falls inside the idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        BleManager.getInstance().deleteObserver(observer);
        assertEquals(1, result.get().size());
        // Entries are keyed by the device name, a colon and the MAC.
        Map<?, ?> band = (Map<?, ?>) result.get().get("W2:" + MAC);
        assertEquals(MAC, band.get("mac"));
        assertEquals(MeldavexDevice.PAIR_TYPE_CLICK, band.get("pairtype"));
        assertEquals(4, band.get("type"));
        assertEquals("W2", band.get("typename"));
    }

    @Test
    public void pairingStopsAtRefusedAuthorisation() {
        MeldavexSdk.init(app);
        MeldavexDevice d = new MeldavexDevice();
        d.setMac(MAC);
        d.setType(4);
        // pairDevice returns -3 and leaves no device in BleManager2 and a link state of 0.
        assertEquals(-3, MeldavexSdk.get().getManager().pairDevice(d));
        assertNull(BleManager2.getDevice());
        assertEquals(0, MeldavexSdk.get().getManager().getConnectionState());
    }

    @Test
    public void deviceServerRecordsBindAndUpload() {
        // The first bind of a serial gives 0000, while binding it again for another mobile gives
        // 0002.
        assertEquals("0000", DeviceServiceImpl.getInstance().bindDevice("A2B34567", 4, "13800000000", MAC, "W2").getMode());
        assertEquals("0002", DeviceServiceImpl.getInstance().bindDevice("A2B34567", 4, "13900000000", MAC, "W2").getMode());
        assertEquals("0000", DeviceServiceImpl.getInstance().uploadDeviceInfo("A2B34567", 4, "13800000000", 15, "1.71").getMode());
        Map<String, String> rec = MeldavexDeviceServer.device("A2B34567");
        assertEquals("13800000000", rec.get("Mobile"));
        // Device type 4 is stored on the server as 0202.
        assertEquals("0202", rec.get("DeviceType"));
        assertEquals("1.71", rec.get("FirmWareVersion"));
        assertEquals("0000", DeviceServiceImpl.getInstance().unbindDevice("A2B34567", 4, "13800000000").getMode());
        // Unbinding removes the server record altogether.
        assertNull(MeldavexDeviceServer.device("A2B34567"));
    }
}
