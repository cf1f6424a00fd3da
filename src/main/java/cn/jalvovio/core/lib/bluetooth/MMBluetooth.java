/*
 * Wraps the platform BLE adapter for one connection at a time. startScan and stopScan manage a
 * single LE scan callback. connect opens a GATT link to a MAC address, sends link events to an
 * MMBleGattCallback and sends raw values to a DataListener. The read, write and notification
 * helpers look up service and characteristic UUIDs on the current link, so they only work after a
 * connect has succeeded and services have been discovered. Instances are cached per application
 * context, and all mutable state is guarded by the instance lock.
 */
package cn.jalvovio.core.lib.bluetooth;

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

import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 功能：Android 蓝牙 LE 的封装：扫描、按 MAC 连接、通知、读写特征值和描述符
 */
public class MMBluetooth {
    private static final String TAG = "MMBluetooth";
    /** Client Characteristic Configuration */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * One instance per application context, so every caller in an app shares the same scan and
     * connection state.
     */
    private static final Map<Context, MMBluetooth> INSTANCES = new HashMap<>();

    private final Context context;
    /**
     * The single current link; each connect replaces it and closeBluetoothGatt sets it to null.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Set from the GATT callback thread under the instance lock; a disconnect uses it to choose
     * between onDisConnected and onConnectFailure.
     */
    private boolean connected;
    /**
     * Kept so that stopScan can pass the same object to stopLeScan; null when no scan is running.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback;

    /** 扫描到设备 */
    public interface ScanListener {
        void onDevice(BluetoothDevice device, int rssi);
    }

    /** 收到特征值（通知或读取） */
    public interface DataListener {
        void onData(byte[] value);
    }

    private MMBluetooth(Context context) {
        this.context = context;
    }

    public static synchronized MMBluetooth getInstance(Context context) {
        // Keying by the application context lets every activity share one instance; when
        // getApplicationContext returns null, the given context itself becomes the key.
        Context key = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MMBluetooth instance = INSTANCES.get(key);
        if (instance == null) {
            instance = new MMBluetooth(key);
            INSTANCES.put(key, instance);
        }
        return instance;
    }

    public BluetoothAdapter getAdapter() {
        // Resolved on every call; null when the system has no Bluetooth service.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public synchronized boolean isConnected() {
        return connected && bluetoothGatt != null;
    }

    public synchronized boolean startScan(final ScanListener listener) {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        // Stops any earlier scan first, so this instance registers at most one LeScanCallback at a
        // time.
        stopScan();
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // The scan record is dropped, and the same device can be reported many times, so
                // callers must deduplicate.
                listener.onDevice(device, rssi);
            }
        };
        // True means the scan was started, not that anything was found.
        return adapter.startLeScan(leScanCallback);
    }

    public synchronized void stopScan() {
        BluetoothAdapter adapter = getAdapter();
        if (leScanCallback != null && adapter != null) {
            adapter.stopLeScan(leScanCallback);
        }
        leScanCallback = null;
    }

    /**
     * 按 MAC 连接。连接成功后自动发现服务；收到的特征值交给 dataListener。
     */
    public synchronized boolean connect(String mac, final MMBleGattCallback callback, final DataListener dataListener) {
        BluetoothAdapter adapter = getAdapter();
        // checkBluetoothAddress accepts only upper-case hex, so the MAC is upper-cased first. A
        // null or malformed MAC reports failure synchronously, with a null GATT handle and
        // GATT_FAILURE status.
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
            callback.onConnectFailure(new ConnectException(null, BluetoothGatt.GATT_FAILURE));
            return false;
        }
        // Closing first keeps at most one link open, and it also stops any running scan.
        closeBluetoothGatt();
        BluetoothDevice device = adapter.getRemoteDevice(mac.toUpperCase());
        // autoConnect is false, so this is a direct attempt; returning true only means the attempt
        // was started.
        bluetoothGatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                BleLog.i(TAG, "onConnectionStateChange status=" + status + " state=" + newState);
                // The flag is set before onConnectSuccess, so isConnected is already true inside
                // that callback. Service discovery is requested afterwards, and its result arrives
                // through onServicesDiscovered.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    synchronized (MMBluetooth.this) {
                        connected = true;
                    }
                    callback.onConnectSuccess(gatt, status);
                    gatt.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A disconnect after a successful connect goes to onDisConnected; a drop that
                    // never reached the connected state goes to onConnectFailure with the GATT
                    // status.
                    boolean wasConnected;
                    synchronized (MMBluetooth.this) {
                        wasConnected = connected;
                        connected = false;
                    }
                    if (wasConnected) {
                        callback.onDisConnected(gatt, status);
                    } else {
                        callback.onConnectFailure(new ConnectException(gatt, status));
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                callback.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Each notification is passed on as raw bytes; parsing is left to the listener.
                dataListener.onData(characteristic.getValue());
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Reads that did not succeed are not passed on.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    dataListener.onData(characteristic.getValue());
                }
            }
        });
        return bluetoothGatt != null;
    }

    public synchronized void closeBluetoothGatt() {
        stopScan();
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        connected = false;
    }

    /**
     * Returns null when there is no link, when services are not discovered yet, or when either
     * UUID is absent. A malformed UUID string makes UUID.fromString throw
     * IllegalArgumentException.
     */
    private synchronized BluetoothGattCharacteristic characteristic(String service, String characteristic) {
        if (bluetoothGatt == null) {
            return null;
        }
        BluetoothGattService gattService = bluetoothGatt.getService(UUID.fromString(service));
        return gattService != null ? gattService.getCharacteristic(UUID.fromString(characteristic)) : null;
    }

    private BluetoothGattDescriptor descriptor(String service, String characteristic, String descriptor) {
        BluetoothGattCharacteristic ch = characteristic(service, characteristic);
        return ch != null ? ch.getDescriptor(UUID.fromString(descriptor)) : null;
    }

    /** 打开特征值通知并写 CCCD */
    public synchronized boolean setNotification(String service, String characteristic) {
        BluetoothGattCharacteristic ch = characteristic(service, characteristic);
        // setCharacteristicNotification only turns on delivery on this side; the peer sends
        // notifications once the CCCD is written below.
        if (ch == null || !bluetoothGatt.setCharacteristicNotification(ch, true)) {
            return false;
        }
        BluetoothGattDescriptor cccd = ch.getDescriptor(CCCD);
        // The return value reflects only the lookup and the local enable step, not whether the
        // CCCD write was queued or done.
        if (cccd != null) {
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(cccd);
        }
        return true;
    }

    /** 在指定描述符上写开启通知 */
    public synchronized boolean setDescriptorNotification(String service, String characteristic, String descriptor) {
        BluetoothGattDescriptor d = descriptor(service, characteristic, descriptor);
        if (d == null) {
            return false;
        }
        // Writes the caller-named descriptor instead of CCCD; the result says whether that write
        // was queued.
        bluetoothGatt.setCharacteristicNotification(d.getCharacteristic(), true);
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return bluetoothGatt.writeDescriptor(d);
    }

    /**
     * Here and in the other read and write methods, true only means the request was queued. The
     * platform runs one GATT operation at a time, so a call made while another is pending can
     * return false.
     */
    public synchronized boolean readCharacteristic(String service, String characteristic) {
        BluetoothGattCharacteristic ch = characteristic(service, characteristic);
        return ch != null && bluetoothGatt.readCharacteristic(ch);
    }

    public synchronized boolean readDescriptor(String service, String characteristic, String descriptor) {
        BluetoothGattDescriptor d = descriptor(service, characteristic, descriptor);
        return d != null && bluetoothGatt.readDescriptor(d);
    }

    public synchronized boolean writeCharacteristic(String service, String characteristic, byte[] data) {
        BluetoothGattCharacteristic ch = characteristic(service, characteristic);
        if (ch == null) {
            return false;
        }
        // The value is stored on the characteristic object and sent with its current write type.
        ch.setValue(data);
        return bluetoothGatt.writeCharacteristic(ch);
    }

    public synchronized boolean writeDescriptor(String service, String characteristic, String descriptor, byte[] data) {
        BluetoothGattDescriptor d = descriptor(service, characteristic, descriptor);
        if (d == null) {
            return false;
        }
        d.setValue(data);
        return bluetoothGatt.writeDescriptor(d);
    }

    /** 字节转为以空格分隔的大写十六进制，例如 "A9 32 0C" */
    public static String toHex(byte[] data) {
        // For the bytes -87, 50, 12, "%02X" prints a negative Byte in its unsigned form: -87
        // becomes A9, then 32 and 0C, joined by single spaces. Null or empty input gives "".
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }
}
