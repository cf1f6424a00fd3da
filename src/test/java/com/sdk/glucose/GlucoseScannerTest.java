package com.sdk.glucose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The test plays a "Glucometer Mate" reader: scan hit, GATT services, model name, notifications. */
@RunWith(RobolectricTestRunner.class)
public class GlucoseScannerTest {
    static final UUID GLU = UUID.fromString("6ed025d2-622e-4b18-a14c-12999af2e0a0");
    static final UUID READ = UUID.fromString("186bb418-5351-48b5-bf6d-2167639bc867");
    static final UUID NOTIFY = UUID.fromString("82d669f4-3b55-4b00-9241-7cb2c33b13b6");
    static final UUID CONTROL = UUID.fromString("b22e4c83-3fe0-4ba4-be15-cafeb00fda79");
    static final UUID DIS = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID MODEL = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");

    Context context;
    BluetoothAdapter adapter;
    ExecutorService app = Executors.newSingleThreadExecutor();
    GlucoseScanner scanner = new GlucoseScanner();
    List<ConnectionState> states = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        scanner.initialize(context);
    }

    @After
    public void tearDown() {
        app.shutdownNow();
    }

    /** Waits until the app thread waits on cond, then runs the device's answer. */
    static void whenWaiting(java.util.concurrent.locks.Lock lock, Condition cond, Runnable answer) throws Exception {
        ReentrantLock l = (ReentrantLock) lock;
        for (int i = 0; i < 500; i++) {
            l.lock();
            try {
                if (l.hasWaiters(cond)) {
                    answer.run();
                    return;
                }
            } finally {
                l.unlock();
            }
            Thread.sleep(10);
        }
        throw new AssertionError("app never waited");
    }

    BluetoothGattCharacteristic chr(BluetoothGattService s, UUID id, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        if (value != null) c.setValue(value.getBytes());
        s.addCharacteristic(c);
        return c;
    }

    /** Scan hit, connect, services, model name: returns the connected gatt. */
    BluetoothGatt connect(String name, String model, Future<?> scan) throws Exception {
        for (int i = 0; i < 200 && shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(); i++) Thread.sleep(10);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("11:22:33:44:55:66");
        shadowOf(device).setName(name);
        for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(1, new ScanResult(device, null, -50, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService dis = new BluetoothGattService(DIS, 0);
        final BluetoothGattCharacteristic modelChr = chr(dis, MODEL, model);
        BluetoothGattService glu = new BluetoothGattService(GLU, 0);
        chr(glu, READ, "\u0001\u0002");
        chr(glu, NOTIFY, null);
        chr(glu, CONTROL, null);
        shadowOf(gatt).addDiscoverableService(dis);
        shadowOf(gatt).addDiscoverableService(glu);
        final BluetoothGattCallback cb = shadowOf(gatt).getGattCallback();
        cb.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
        final BluetoothGatt g = gatt;
        whenWaiting(scanner.reader.characteristicLock, scanner.reader.characteristicRead,
                () -> cb.onCharacteristicRead(g, modelChr, 0));
        return gatt;
    }

    void notify(BluetoothGatt gatt, String text) {
        BluetoothGattCharacteristic c = gatt.getService(GLU).getCharacteristic(NOTIFY);
        c.setValue(text.getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    void notify(BluetoothGatt gatt, int status) {
        BluetoothGattCharacteristic c = gatt.getService(GLU).getCharacteristic(NOTIFY);
        c.setValue(new byte[]{(byte) status});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    @Test
    public void readsRecordsAndModelFromMeter() throws Exception {
        Future<GlucoseReader> scan = app.submit(() -> scanner.startScan2());
        final BluetoothGatt gatt = connect("Glucometer Mate 01", "GLU Mate V2.1", scan);
        GlucoseReader reader = scan.get(10, TimeUnit.SECONDS);
        reader.setProgressCallback((o, n) -> states.add(n.getState()));
        Future<List> read = app.submit((Callable<List>) reader::readData2);
        whenWaiting(reader.characteristicLock, reader.characteristicRead,
                () -> shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, gatt.getService(GLU).getCharacteristic(READ), 0));
        whenWaiting(reader.stateLock, reader.dataReceived, () -> { });
        notify(gatt, 6);
        notify(gatt, "DEV_BAYER\r\n");
        notify(gatt, "sn.AB12");
        notify(gatt, "rn.2");
        notify(gatt, "r.0563.240101.083000");
        notify(gatt, "r.0612.240102.090000");
        notify(gatt, 4);
        List<ReadingRecord> records = read.get(10, TimeUnit.SECONDS);

        assertEquals(2, records.size());
        assertEquals(Integer.valueOf(563), records.get(0).getNumber());
        assertEquals(Integer.valueOf(612), records.get(1).getNumber());
        assertEquals("DEV_BAYER", scanner.getDeviceName());
        assertEquals("AB1200000000", reader.getResult());
        assertTrue(states.contains(ConnectionState.READING_FINISHED));
        assertEquals(new byte[]{6}[0], gatt.getService(GLU).getCharacteristic(CONTROL).getValue()[0]);
    }

    @Test
    public void meterMissingEndsWithItsError() throws Exception {
        Future<GlucoseReader> scan = app.submit(() -> scanner.startScan2());
        final BluetoothGatt gatt = connect("Glucometer Mate 01", "GLU Mate V3", scan);
        GlucoseReader reader = scan.get(10, TimeUnit.SECONDS);
        reader.setProgressCallback((o, n) -> states.add(n.getState()));
        Future<List> read = app.submit((Callable<List>) reader::readData2);
        whenWaiting(reader.characteristicLock, reader.characteristicRead,
                () -> shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, gatt.getService(GLU).getCharacteristic(READ), 0));
        whenWaiting(reader.stateLock, reader.dataReceived, () -> { });
        notify(gatt, 36);
        try {
            read.get(10, TimeUnit.SECONDS);
            throw new AssertionError("read should fail");
        } catch (java.util.concurrent.ExecutionException e) {
            assertEquals(ErrorCode.GLUMETER_NOT_FOUNT, ((GlucoseException) e.getCause()).getError());
        }
    }

    @Test
    public void oldReaderModelIsRefused() throws Exception {
        Future<GlucoseReader> scan = app.submit(() -> scanner.startScan2());
        connect("Glucometer Mate 01", "Tang V1", scan);
        try {
            scan.get(10, TimeUnit.SECONDS);
            throw new AssertionError("scan should fail");
        } catch (java.util.concurrent.ExecutionException e) {
            assertEquals(ErrorCode.READ_ATTR_EXCEPTION, ((GlucoseException) e.getCause()).getError());
        }
    }
}
