/*
 * Holds one GATT connection, to a device chosen by address, for clients that bind in the same
 * process through LocalBinder. Clients call initialize, then connect. The GATT callback turns
 * connection changes, discovered services and characteristic values into broadcasts limited to
 * this package, with values as hex text in EXTRA_DATA. bluetoothGatt and deviceAddress are the
 * shared state: connect reuses or replaces the connection, close drops it, and onUnbind closes it
 * when the clients leave.
 */
package com.dorvinix.open;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * 管理与血糖仪的GATT连接, 以广播报告连接状态和收到的数据
 */
public class BluetoothLeService extends Service {
    private static final String TAG = BluetoothLeService.class.getSimpleName();
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    /**
     * The standard Client Characteristic Configuration descriptor; writing it tells the device to
     * send notifications.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Kept after close; the reuse check in connect also needs bluetoothGatt to be non-null.
     */
    private String deviceAddress;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED);
                // Discovery starts right after connecting, so SERVICES_DISCOVERED follows
                // CONNECTED; clients wait for it before reading services.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Intermediate states such as connecting are not broadcast, and the gatt stays
                // open so connect can reuse it.
                broadcast(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                // A failed discovery is only logged, so clients waiting for the broadcast get
                // nothing.
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Reads and notifications end in the same data broadcast, so receivers cannot tell
                // them apart.
                broadcastData(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastData(characteristic.getValue());
        }
    };

    private void broadcast(String action) {
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    /** The value as upper-case hex without separators, e.g. {0x4B, 0xF1} gives "4BF1". */
    private void broadcastData(byte[] value) {
        if (value == null || value.length == 0) return;
        StringBuilder sb = new StringBuilder(value.length * 2);
        for (byte b : value) {
            // %02X on a Byte prints its unsigned two-digit value, so negative bytes need no
            // masking.
            sb.append(String.format("%02X", b));
        }
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.putExtra(EXTRA_DATA, sb.toString());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        // The adapter is looked up once; later calls only report whether one exists.
        if (bluetoothAdapter == null) {
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = manager == null ? null : manager.getAdapter();
        }
        return bluetoothAdapter != null;
    }

    /** Connects to the device at address; an earlier connection to the same address is reused. */
    public boolean connect(String address) {
        // initialize must have succeeded first; a malformed address is rejected here because
        // getRemoteDevice would throw IllegalArgumentException on it.
        if (bluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        if (address.equals(deviceAddress) && bluetoothGatt != null) {
            // Reconnects the existing gatt; true only means the attempt was started.
            return bluetoothGatt.connect();
        }
        // A gatt for a different address is closed first, so at most one connection is held.
        close();
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        // Recorded even when connectGatt returned null.
        deviceAddress = address;
        return bluetoothGatt != null;
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // Keeps the gatt so that a later connect to the same address can reuse it; close
            // releases it.
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothGatt != null) {
            // The value arrives later in onCharacteristicRead and is sent out as a data broadcast.
            bluetoothGatt.readCharacteristic(characteristic);
        }
    }

    /** Turns notifications on or off, also writing the client configuration descriptor. */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothGatt == null) return;
        // Enabling locally only routes notifications to the callback; the descriptor write tells
        // the device to send them.
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // A characteristic without the descriptor is enabled only locally.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Filled only after ACTION_GATT_SERVICES_DISCOVERED, and null when there is no connection.
        return bluetoothGatt == null ? null : bluetoothGatt.getServices();
    }
}
