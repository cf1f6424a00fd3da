/*
 * Fits a vendor BLE client into the DeviceInfo contract. Scanning, connecting and disconnecting go
 * to the client instead of MMBluetooth, and the client's parse results and messages come back
 * through deliver. Until a callback is set, deliver queues these events in pending;
 * onServicesDiscovered sets the callback and replays the queue in arrival order. The one-argument
 * operations only swap the callback.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;

import com.vellanor.ble.HealthDeviceBleClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The glucose meter of com.vellanor (advertised as BDE_WEIXIN_TTM) as a device of the health SDK. Its client does
 * its own GATT work; what it reports before the SDK hands over its device callback (connected, init) is kept and
 * passed on then.
 */
public class VellanorGlucoseInfo extends DeviceInfo {
    private final HealthDeviceBleClient client;
    /**
     * Each entry is either {uuidType, json, ok} for a parse result or {code, msg} for a message;
     * deliver tells them apart by array length.
     */
    private final List<Object[]> pending = new ArrayList<>();

    public VellanorGlucoseInfo(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);
        client = HealthDeviceBleClient.getInstance(context.getApplicationContext());
        client.setDeviceCallback(new IDeviceCallback() {
            @Override
            public void onParseCallback(int uuidType, String json, boolean ok) {
                deliver(new Object[]{uuidType, json, ok});
            }

            @Override
            public void deviceMsgCallBack(int code, String msg) {
                deliver(new Object[]{code, msg});
            }
        });
    }

    private void deliver(Object[] event) {
        // With no callback set, the event is queued, not dropped.
        if (mIDeviceCallback == null) {
            pending.add(event);
        } else if (event.length == 3) {
            mIDeviceCallback.onParseCallback((Integer) event[0], (String) event[1], (Boolean) event[2]);
        } else {
            mIDeviceCallback.deviceMsgCallBack((Integer) event[0], (String) event[1]);
        }
    }

    @Override
    public void scanBluetooth(IScanCallback scanCallback, long scanPeriod) {
        client.scan(scanCallback);
    }

    @Override
    public void stopScanBluetooth() {
        client.stopScan();
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback scanCallback) {
        client.connect(getDeviceMac(), callback);
    }

    @Override
    public void closeBluetoothGatt() {
        client.disconnect();
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        // Unlike keep in the base class, a null here is stored, so later events queue again.
        mIDeviceCallback = callback;
        // The queue is copied and cleared before replay. If the callback is null, each replayed
        // event is queued again in the same order instead of changing the list being iterated.
        List<Object[]> events = new ArrayList<>(pending);
        pending.clear();
        for (Object[] event : events) {
            deliver(event);
        }
    }

    @Override
    public String parse(int uuidType, String value) {
        // Always null: the client reports JSON itself, and connectDevice is overridden, so the
        // base hex-to-parse path is not used.
        return null;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        // Only stores the callback, null included; queued events stay queued until
        // onServicesDiscovered runs.
        mIDeviceCallback = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        mIDeviceCallback = callback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        mIDeviceCallback = callback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
        mIDeviceCallback = callback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback, byte[] data) {
        mIDeviceCallback = callback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback, byte[] data) {
        mIDeviceCallback = callback;
    }
}
