package com.s.ble.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import com.meldavex.ble.command.BleCommand;
import com.s.a.a.d.b.command.VersionReq;
import com.s.a.f.MeldavexSdk;
import com.s.a.f.b.sleep.model.SleepData;
import com.s.a.util.HexUtil;
import com.s.device.api.DeviceApi;
import com.s.lib.api.MeldavexDevice;
import com.s.lib.api.service.apdu.model.ScanEntry;
import com.s.lib.api.service.apdu.model.ScanEntryResponse;
import com.s.lib.api.service.ble.MeldavexManager;
import com.s.lib.api.service.ble.ScanListener;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSystemClock;

/** The band played through the GATT shadow: scan, connect through the handshake, band commands, drop and reconnect. */
@RunWith(RobolectricTestRunner.class)
public class CardBandTest {
    private static final String MAC = "C0:11:22:33:44:55";

    /** The fake clock starts again for every test; the connect throttle remembers the last start. */
    private static int runs;

    private final FakeBand band = new FakeBand();
    private final BlockingQueue<Integer> status = new LinkedBlockingQueue<>();
    private MeldavexManager manager;
    private DeviceApi api;

    private static byte[] hex(String s) {
        return HexUtil.hexToBytes(s);
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864512030000001");
        MeldavexSdk.init(app);
        FakeBand.bluetoothOn();
        manager = MeldavexSdk.get().getManager();
        api = MeldavexSdk.get().getDeviceApi();
        manager.setConnectionListener(status::add);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(++runs));
        band.answer(0x0A, p -> "1.60".getBytes())          // handshake: protocol version
                .answer(0x19, p -> "A2B34567".getBytes())   // serial number
                .answer(0x16, p -> new byte[] {1})          // pairing confirmed on the band
                .answer(0x1A, p -> "v1.71\0".getBytes())   // firmware version
                .answer(0x06, p -> new byte[0]);            // time sync
    }

    @After
    public void tearDown() throws Exception {
        // the cleanup runs on the SDK's pool and ends by clearing the device
        manager.disconnect();
        for (int i = 0; i < 100 && BleManager2.getDevice() != null; i++) {
            Thread.sleep(50);
        }
        BleManager2.getInstance().resetToIdle();
    }

    private MeldavexDevice knownBand() {
        MeldavexDevice d = new MeldavexDevice();
        d.setMac(MAC);
        d.setName("W2");
        d.setType(4);
        d.setSn("A2B34567");
        return d;
    }

    private void connect() throws Exception {
        manager.connect(knownBand());
        band.powerOn();
        awaitStatus(1);
        assertEquals(1, manager.getConnectionState());
    }

    private void awaitStatus(int wanted) throws InterruptedException {
        Integer st = -1;
        while (st != null && st != wanted) {
            st = status.poll(10, TimeUnit.SECONDS);
        }
        assertEquals(Integer.valueOf(wanted), st);
    }

    @Test
    public void scanListsBand() {
        List<MeldavexDevice> found = new ArrayList<>();
        MeldavexSdk.get().getScanner().startScan(new ScanListener() {
            @Override
            public void onScan(MeldavexDevice d, int state) {
                found.add(d);
            }

            @Override
            public List<String> exceptMac() {
                return null;
            }
        });
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        BluetoothAdapter.LeScanCallback cb = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice other = ShadowBluetoothDevice.newInstance("C0:99:99:99:99:99");
        cb.onLeScan(other, -60, hex("0201060309AABBCCDD"));
        BluetoothDevice dev = ShadowBluetoothDevice.newInstance(MAC);
        shadowOf(dev).setName("W2");
        cb.onLeScan(dev, -50, hex("020100" + "4D445804" + "0000"));
        cb.onLeScan(dev, -50, hex("020100" + "4D445804" + "0000"));
        assertEquals(1, found.size());
        assertEquals(MAC, found.get(0).getMac());
        assertEquals(4, found.get(0).getType());
        assertEquals(MeldavexDevice.PAIR_TYPE_CLICK, found.get(0).getPairType());
        assertEquals("W2", found.get(0).getTypeName());
    }

    @Test
    public void bandCommandsAfterConnect() throws Exception {
        band.answer(0x03, p -> p[0] == (byte) 0xE1 ? hex("010500D0070000")   // run records
                        : hex("010600E8030000"))                                 // walk records
                .answer(0x17, p -> p[3] == 0 ? hex("A0B1C201" + "0C00")          // sleep: minutes, then samples
                        : hex("A0B1C201" + "0C00" + "000102000300040102000100"))
                .answer(0x01, p -> new byte[0])                                   // call reminder
                .answer(0x0C, p -> new byte[0])                                   // text push
                .answer(0x1D, p -> new byte[] {80})                               // battery
                .answer(0x1B, p -> new byte[0]);                                  // device name
        connect();

        assertEquals(0, api.setTime().getStatus());
        ScanEntryResponse steps = api.getPedometer(1);
        assertEquals(0, steps.getStatus());
        ScanEntry day = steps.getEntries().get(0);
        assertEquals(2000, day.getRssi());
        assertEquals(1000, day.getType());
        assertEquals(1, day.getMajor());
        assertEquals(2.8f, MeldavexSdk.get().getExerciseCalculator().calculate(day, 170, 60).getDistance(), 0.05f);
        SleepData sleep = MeldavexSdk.get().getSleepAnalyzer().analyze(api.getSleepData());
        assertEquals(0, sleep.getResultCode());
        assertEquals(12, sleep.getRawData().length);
        assertTrue(sleep.getTotalTime() > 0);
        assertEquals(0, api.setCallReminder("12:30", "10086", "Mum").getStatus());
        assertEquals(0, api.setEventReminder(System.currentTimeMillis(), "Meeting").getStatus());
        assertEquals(80, api.getBattery().getValue());
        assertEquals(0, api.setDeviceName("MyBand").getStatus());
        assertEquals("1.71", api.getFirmwareVersion().getText());
    }

    @Test
    public void unansweredCommandTimesOut() throws Exception {
        connect();
        band.replies.remove((byte) 0x1A);
        VersionReq req = new VersionReq();
        req.setRetries(0);
        req.setTimeoutMs(3500);
        assertNull(req.sendSync());
        assertEquals(BleCommand.CODE_TIMEOUT, req.getSendCode());
    }

    @Test
    public void reconnectsAfterDrop() throws Exception {
        connect();
        band.drop();
        awaitStatus(0);
        assertEquals(-1004, api.setTime().getStatus());
        band.powerOn();
        awaitStatus(1);
        assertEquals(0, api.setTime().getStatus());
    }
}
