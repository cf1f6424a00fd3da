// Stand-in for the QN scale SDK's BLE engine (com.torvavio.ble.BleClientImpl, vendor code, not served).
// Scans with Android's BluetoothLeScanner (each result becomes a QNBleDevice); the scale's own
// protocol is not had, so a measured scale is played by calling deliverMeasurement(mac, data),
// which reaches the DeviceCallback given to startMeasurement. The app-id registration always refuses, and while
// the app id is not registered, scanDevices and startMeasurement answer that refusal (ERROR_INVALID_ARG) and
// report no device or reading.
package com.torvavio.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BleClientImpl implements BleClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, DeviceCallback> measuring = new HashMap<String, DeviceCallback>();
    private final Map<String, QNBleDevice> devices = new HashMap<String, QNBleDevice>();
    private ScanCallback scanCallback;
    private int unit = UNIT_KG;
    private int mode = MODE_ACTIVE;
    private boolean registered;

    BleClientImpl(Context context) {
        this.context = context;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager m = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return m == null ? null : m.getAdapter();
    }

    @Override
    public boolean initialize(CompletionCallback callback) {
        boolean ready = isReady();
        callback.onCompete(ready ? ERROR_NONE : ERROR_NOT_READY);
        return ready;
    }

    @Override
    public void initialize(String appId, boolean debug, CompletionCallback callback) {
        // Registration of the app id is checked by the vendor: refused here, so registered stays false.
        callback.onCompete(ERROR_INVALID_ARG);
    }

    @Override
    public boolean isScanning() {
        return scanCallback != null;
    }

    @Override
    public void setLogLevel(int level) {
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void release() {
        stopScan();
        measuring.clear();
    }

    @Override
    public boolean isReady() {
        BluetoothAdapter a = adapter();
        return a != null && a.isEnabled();
    }

    @Override
    public int getState() {
        return mode;
    }

    @Override
    public float convertWeight(int unit, float weightInKg) {
        return unit == UNIT_LB ? weightInKg * 2.2046226f : weightInKg;
    }

    @Override
    public void scanDevices(final String protocolPrefix, final String modelNumber, final ScanCallback2 callback) {
        if (!registered) {
            callback.onCompete(ERROR_INVALID_ARG);
            return;
        }
        BluetoothAdapter a = adapter();
        if (a == null || !a.isEnabled() || a.getBluetoothLeScanner() == null) {
            callback.onCompete(ERROR_NOT_READY);
            return;
        }
        stopScan();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getScanRecord() != null && result.getScanRecord().getDeviceName() != null
                        ? result.getScanRecord().getDeviceName() : result.getDevice().getName();
                if (name == null || (protocolPrefix != null && !name.startsWith(protocolPrefix))) return;
                QNBleDevice device = new QNBleDevice(name, result.getDevice());
                device.rssi = result.getRssi();
                device.rawData = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                device.screenOn = true;
                device.modelName = modelNumber != null ? modelNumber : name;
                devices.put(device.getMacAddress(), device);
                callback.onScan(device);
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.onCompete(ERROR_FAILED);
            }
        };
        a.getBluetoothLeScanner().startScan(scanCallback);
        callback.onCompete(ERROR_NONE);
    }

    @Override
    public void setUnit(int unit) {
        this.unit = unit;
    }

    @Override
    public void startMeasurement(final QNBleDevice device, String userId, int gender, int height, Date birthday, final DeviceCallback callback) {
        if (!registered || device == null || userId == null || height <= 0) {
            callback.onCompete(ERROR_INVALID_ARG);
            return;
        }
        measuring.put(device.getMacAddress(), callback);
        devices.put(device.getMacAddress(), device);
        callback.onConnectStart(device);
        // onConnected is posted without any Bluetooth link to the scale being made, so it fires
        // even when the scale is off or out of range. A real connection reports this only after
        // the device answers.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onConnected(device);
            }
        });
    }

    /**
     * Plays the scale: hands a finished measurement of the scale at mac to the measuring callback.
     * Returns false when no measurement is running for that scale.
     */
    public boolean deliverMeasurement(String mac, MeasurementData data) {
        DeviceCallback cb = measuring.get(mac);
        if (cb == null) return false;
        cb.onReceivedData(devices.get(mac), data);
        cb.onCompete(ERROR_NONE);
        return true;
    }

    @Override
    public void requestUserMeasurement(String userId, int gender, int height, Date birthday, DeviceCallback callback) {
        callback.onCompete(ERROR_UNSUPPORTED);
    }

    @Override
    public void syncMeasurements(String macAddress, String userId, int gender, int height, Date birthday, DeviceCallback callback) {
        callback.onCompete(ERROR_UNSUPPORTED);
    }

    @Override
    public void clearUser(String userId) {
    }

    @Override
    public void deleteUser(String userId) {
    }

    @Override
    public void stopScan() {
        BluetoothAdapter a = adapter();
        if (scanCallback != null && a != null && a.getBluetoothLeScanner() != null) {
            a.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanCallback = null;
    }

    @Override
    public void disconnectDevice(String macAddress) {
        DeviceCallback cb = measuring.remove(macAddress);
        if (cb != null) cb.onDisconnected(devices.get(macAddress));
    }

    @Override
    public void connectDevice(String macAddress, boolean autoReconnect, CompletionCallback callback) {
        callback.onCompete(devices.containsKey(macAddress) ? ERROR_NONE : ERROR_INVALID_ARG);
    }
}
