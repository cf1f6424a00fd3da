package com.sdk.glucose;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import java.util.UUID;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.shadows.ShadowBluetoothDevice;

/** Plays a "Glucometer Mate" reader: scan hit, GATT services, model name read, notifications. */
public class MatePlay {
    static final UUID GLU = UUID.fromString("6ed025d2-622e-4b18-a14c-12999af2e0a0");
    static final UUID READ = UUID.fromString("186bb418-5351-48b5-bf6d-2167639bc867");
    static final UUID NOTIFY = UUID.fromString("82d669f4-3b55-4b00-9241-7cb2c33b13b6");
    static final UUID CONTROL = UUID.fromString("b22e4c83-3fe0-4ba4-be15-cafeb00fda79");
    static final UUID DIS = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID MODEL = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");

    public final BluetoothGatt gatt;
    final GlucoseReader reader;

    /** Waits until the app thread waits on cond, then runs the device's answer. */
    static void whenWaiting(Lock lock, Condition cond, Runnable answer) throws Exception {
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

    static BluetoothGattCharacteristic chr(BluetoothGattService s, UUID id, String value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(id, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        if (value != null) c.setValue(value.getBytes());
        s.addCharacteristic(c);
        return c;
    }

    /** Once the scanner scans: the reader named name is seen, connects, and answers its model name. */
    public MatePlay(BluetoothAdapter adapter, GlucoseScanner scanner, String name, String model) throws Exception {
        reader = scanner.getReader();
        for (int i = 0; i < 300 && shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty(); i++) Thread.sleep(10);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("11:22:33:44:55:66");
        shadowOf(device).setName(name);
        for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            cb.onScanResult(1, new ScanResult(device, null, -50, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        gatt = shadowOf(device).getBluetoothGatts().get(0);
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
        whenWaiting(reader.characteristicLock, reader.characteristicRead, () -> cb.onCharacteristicRead(gatt, modelChr, 0));
    }

    /** The reader answers readData2's first read, then waits for the download. */
    public void startDownload() throws Exception {
        whenWaiting(reader.characteristicLock, reader.characteristicRead,
                () -> shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, gatt.getService(GLU).getCharacteristic(READ), 0));
        whenWaiting(reader.stateLock, reader.dataReceived, () -> { });
    }

    public void notify(String text) {
        notify(text.getBytes());
    }

    public void notify(int status) {
        notify(new byte[]{(byte) status});
    }

    void notify(byte[] value) {
        BluetoothGattCharacteristic c = gatt.getService(GLU).getCharacteristic(NOTIFY);
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    byte[] lastControl() {
        return gatt.getService(GLU).getCharacteristic(CONTROL).getValue();
    }
}
