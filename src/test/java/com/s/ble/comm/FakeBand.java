package com.s.ble.comm;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import com.s.lib.transport.conn.device.KnownDevice;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Plays the band behind Robolectric's GATT shadow: takes the frames the SDK writes, answers each
 * type with the reply its handler gives (none for an absent handler) as a notification.
 */
class FakeBand {
    final Map<Byte, Function<byte[], byte[]>> replies = new ConcurrentHashMap<>();
    private final ExecutorService radio = Executors.newSingleThreadExecutor();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;
    private BluetoothGattCharacteristic notify;

    FakeBand answer(int type, Function<byte[], byte[]> reply) {
        replies.put((byte) type, reply);
        return this;
    }

    /** Waits for the SDK's connect and brings the link up: connected, services, notifications. */
    void powerOn() throws Exception {
        Object transport = field(BleManager2.getInstance(), "bleTransport");
        BluetoothGatt g = null;
        for (int i = 0; i < 200 && (g == null || g == gatt); i++) {
            g = (BluetoothGatt) field(transport, "gatt");
            Thread.sleep(25);
        }
        if (g == null || g == gatt) {
            throw new AssertionError("the SDK did not connect");
        }
        gatt = g;
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(KnownDevice.SERVICE_UUID),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(KnownDevice.WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                final byte[] chunk = value.clone();
                radio.execute(() -> received(chunk));
                return super.setValue(value);
            }
        });
        notify = new BluetoothGattCharacteristic(UUID.fromString(KnownDevice.NOTIFY_UUID),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(KnownDevice.CCCD_UUID),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        callback = shadowOf(gatt).getGattCallback();
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
    }

    /** The link drops (band out of range). */
    void drop() {
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
    }

    /** Sends a frame of the band's own: [type, seq, 0, 01, len, payload]. */
    void send(int type, int seq, byte[] payload) {
        byte[] frame = new byte[5 + payload.length];
        frame[0] = (byte) type;
        frame[1] = (byte) seq;
        frame[3] = 1;
        frame[4] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 5, payload.length);
        notify.setValue(frame);
        callback.onCharacteristicChanged(gatt, notify);
    }

    private void received(byte[] chunk) {
        pending.write(chunk, 0, chunk.length);
        byte[] f = pending.toByteArray();
        int len = f.length < 5 ? Integer.MAX_VALUE
                : (f[4] & 0xFF) == 0xFF ? 7 + ((f[5] & 0xFF) | (f[6] & 0xFF) << 8) : 5 + (f[4] & 0xFF);
        if (f.length < len) {
            return;
        }
        pending.reset();
        Function<byte[], byte[]> reply = replies.get(f[0]);
        byte[] answer = reply == null ? null : reply.apply(Arrays.copyOfRange(f, 5, f.length));
        if (answer != null) {
            send(f[0], f[1], answer);
        }
    }

    /**
     * Switches Bluetooth on for this test: the default adapter and the adapters the SDK's singletons
     * took in an earlier test's environment.
     */
    static void bluetoothOn() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleManager2 m = BleManager2.getInstance();
        shadowOf((BluetoothAdapter) field(m, "bluetoothAdapter")).setEnabled(true);
        shadowOf((BluetoothAdapter) field(field(m, "bleTransport"), "bluetoothAdapter")).setEnabled(true);
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
