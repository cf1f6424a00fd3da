/*
 * Base class for a device type. By default it scans through MMBluetooth, keeps only devices whose
 * name contains the stored device name, and connects to the stored MAC. Each value received after
 * connecting becomes upper-case hex, which the subclass's parse turns into JSON. The JSON goes to
 * the last IDeviceCallback passed to one of the operation overloads, so a callback must be set
 * before data arrives or the data is dropped. Subclasses implement parse and the six one-argument
 * operations, and may override scanning and connecting to use their own client. personBean is
 * static, so one user profile is shared by all devices.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 功能：蓝牙设备基类。默认实现用 MMBluetooth 按名称扫描、按 MAC 连接，
 * 收到的特征值以 "A9 32 0C" 形式交给 parse(4, hex)；使用厂商 SDK 的设备覆盖这些方法。
 */
public abstract class DeviceInfo {
    /** 按 deviceType 解析数据时使用的 uuidType：通知/读取的特征值 */
    public static final int UUID_TYPE_VALUE = 4;

    /**
     * Each subclass logs under its own simple class name.
     */
    protected String TAG = getClass().getSimpleName();
    protected Context mContext;
    protected MMBluetooth mBluetooth;
    /**
     * Set by keep and by subclasses; read on the data callback thread to deliver parsed results.
     */
    protected IDeviceCallback mIDeviceCallback;
    /** 键为 "name:mac" */
    protected HashMap mScanDeviceLists = new HashMap();
    /**
     * Shared by every DeviceInfo instance; this default applies until setPersonBean replaces it.
     */
    protected static PersonBean personBean = new PersonBean(0, 180, 60, 20, "1996-1-1");

    private String deviceName = "";
    private String deviceMac = "";
    /**
     * Bound to the main looper and used only for the scan timeout, which is why stopScanBluetooth
     * can clear all of its callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DeviceInfo(Context context, MMBluetooth bluetooth) {
        this.mContext = context;
        // A bluetooth passed in is used as given; otherwise the per-context shared instance is
        // used whenever a context exists.
        this.mBluetooth = bluetooth != null || context == null ? bluetooth : MMBluetooth.getInstance(context);
    }

    public static void setPersonBean(PersonBean bean) {
        personBean = bean;
    }

    public MMBluetooth getBluetooth() {
        if (mBluetooth == null) {
            mBluetooth = MMBluetooth.getInstance(mContext);
        }
        return mBluetooth;
    }

    public void setDevice(String deviceName, String deviceMac) {
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public boolean isConnected() {
        return getBluetooth().isConnected();
    }

    /**
     * 扫描名称包含 deviceName 的设备（deviceName 为空时全部），scanPeriod 毫秒后停止
     */
    public void scanBluetooth(final IScanCallback scanCallback, long scanPeriod) {
        // Results from the previous scan are discarded.
        mScanDeviceLists.clear();
        boolean started = getBluetooth().startScan(new MMBluetooth.ScanListener() {
            @Override
            public void onDevice(BluetoothDevice device, int rssi) {
                String name = device.getName();
                String mac = device.getAddress();
                // Nameless devices are skipped. An empty deviceName accepts every named device;
                // otherwise a substring match is required, so the filter "BP" accepts "BP-100" but
                // not "Scale".
                if (name == null || (!TextUtils.isEmpty(deviceName) && !name.contains(deviceName))) {
                    return;
                }
                String key = name + ":" + mac;
                // Deduplicates by "name:mac". The callback fires only when a new key appears, and
                // it receives the whole map, not just the new entry.
                if (!mScanDeviceLists.containsKey(key)) {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("name", name);
                    map.put("mac", mac);
                    map.put("device", device);
                    mScanDeviceLists.put(key, map);
                    if (scanCallback != null) {
                        scanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            }
        });
        // The timeout is scheduled only if the scan actually started; a scanPeriod of 0 or less
        // scans until stopScanBluetooth is called.
        if (started && scanPeriod > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScanBluetooth();
                }
            }, scanPeriod);
        }
    }

    public void stopScanBluetooth() {
        // Clearing the handler first cancels a pending timeout, so an old timeout cannot stop a
        // later scan.
        handler.removeCallbacksAndMessages(null);
        getBluetooth().stopScan();
    }

    /**
     * 按 deviceMac 连接
     */
    public void connectDevice(MMBleGattCallback callback, IScanCallback scanCallback) {
        getBluetooth().connect(getDeviceMac(), callback, new MMBluetooth.DataListener() {
            @Override
            public void onData(byte[] value) {
                // For example, bytes -87, 50, 12 become "A9 32 0C", which is then passed to
                // parse(4, "A9 32 0C").
                String hex = MMBluetooth.toHex(value);
                BleLog.d(TAG, "data " + hex);
                String json = parse(UUID_TYPE_VALUE, hex);
                // The result is dropped when parse returns null, when no callback is set, or when
                // the JSON has no deviceType; text that is not a JSON object is only logged. The
                // ok flag is always true on this path.
                if (mIDeviceCallback != null && json != null) {
                    try {
                        if (new JSONObject(json).has("deviceType")) {
                            mIDeviceCallback.onParseCallback(UUID_TYPE_VALUE, json, true);
                        }
                    } catch (Exception e) {
                        BleLog.e(TAG, "parse result is not JSON: " + json);
                    }
                }
            }
        });
    }

    public void closeBluetoothGatt() {
        getBluetooth().closeBluetoothGatt();
    }

    public abstract void onServicesDiscovered(IDeviceCallback mIDeviceCallback);

    /**
     * @return JSON；含 deviceType 时交给 IDeviceCallback
     */
    public abstract String parse(int uuidType, String value);

    public abstract void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback);

    public abstract void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback);

    public abstract void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback);

    public abstract void readDataFromDescriptor(IDeviceCallback mIDeviceCallback);

    public abstract void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] data);

    public abstract void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] data);

    /**
     * A null callback keeps the previous one, so callers can pass null after the first call.
     */
    private void keep(IDeviceCallback callback) {
        if (callback != null) {
            mIDeviceCallback = callback;
        }
    }

    public void enableNotificationOfCharacteristic(IDeviceCallback callback, String service, String characteristic) {
        keep(callback);
        // The outcome of the request is not returned. Characteristic values from notifications or
        // reads come back through the data listener set in connectDevice.
        getBluetooth().setNotification(service, characteristic);
    }

    public void enableNotificationOfDescriptor(IDeviceCallback callback, String service, String characteristic, String descriptor) {
        keep(callback);
        getBluetooth().setDescriptorNotification(service, characteristic, descriptor);
    }

    public void readDataFromCharacteristic(IDeviceCallback callback, String service, String characteristic) {
        keep(callback);
        getBluetooth().readCharacteristic(service, characteristic);
    }

    public void readDataFromDescriptor(IDeviceCallback callback, String service, String characteristic, String descriptor) {
        keep(callback);
        getBluetooth().readDescriptor(service, characteristic, descriptor);
    }

    public void writeDataToCharacteristic(IDeviceCallback callback, String service, String characteristic, byte[] data) {
        keep(callback);
        getBluetooth().writeCharacteristic(service, characteristic, data);
    }

    public void writeDataToDescriptor(IDeviceCallback callback, String service, String characteristic, String descriptor, byte[] data) {
        keep(callback);
        getBluetooth().writeDescriptor(service, characteristic, descriptor, data);
    }
}
