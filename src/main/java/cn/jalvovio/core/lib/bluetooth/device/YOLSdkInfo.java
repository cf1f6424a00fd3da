/*
 * Connects to a body fat scale through the torvavio BleClient and forwards its measurements as
 * JSON. The constructor runs initSDK, which initializes the SDK once per instance and caches the
 * client. scanBluetooth runs a timed scan that fills mScanDeviceLists and reports the map on every
 * sighting and again when the timer stops the scan. connectDevice scans for the stored MAC.
 * doConnect then builds a QNUser from personBean and starts a measurement. Its callbacks report
 * the connection to the MMBleGattCallback and each measurement to the last stored IDeviceCallback.
 * closeBluetoothGatt disconnects the matched device and releases the client.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.torvavio.ble.QNBleDevice;
import com.torvavio.ble.QNUser;
import com.torvavio.ble.BleClientFactory;
import com.torvavio.ble.BleClient;
import com.torvavio.ble.DeviceCallback;
import com.torvavio.ble.ScanCallback2;
import com.torvavio.ble.MeasurementData;
import com.torvavio.ble.BodyMeasurement;
import com.torvavio.ble.CompletionCallback;
import com.torvavio.ble.utils.QNLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Body fat scale connected through the torvavio BLE SDK.
 */
public class YOLSdkInfo extends DeviceInfo {

    private String deviceName = "";
    /**
     * Null until setDeviceMac stores an address.
     */
    private String deviceMac;

    private IDeviceCallback mIDeviceCallback;
    private IScanCallback mIScanCallback;
    /**
     * Cached by initSDK; doConnect and scanDevice fetch it again if it is null.
     */
    private BleClient qnBleApi;
    /**
     * Built on the first doConnect and reused, so later personBean changes do not reach later
     * measurements.
     */
    private QNUser user;
    /**
     * Set when connectDevice matches deviceMac; doDisconnect uses its MAC.
     */
    private QNBleDevice device;
    private Context mContext;
    private MMBleGattCallback callback;
    /**
     * Guards initSDK for this instance only; each new instance initializes the SDK again.
     */
    private boolean isInitSDK = false;

    /**
     * Keyed by "name:mac"; each value holds the SDK device and its name and MAC.
     */
    protected final HashMap<String, HashMap<String, Object>> mScanDeviceLists = new HashMap<String, HashMap<String, Object>>();

    /**
     * Bound to the looper of the constructing thread; it runs the scan stop timer.
     */
    public Handler mHandler = new Handler();

    public YOLSdkInfo(Context context) {
        this(context, null);
    }

    public YOLSdkInfo(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);
        mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        initSDK();
    }

    /**
     * Parses the birthday as "yyyy-M-d", e.g. "1990-3-7"; on any exception the birthday stays
     * null. Sex 2 maps to 0 and any other value passes through, so 1 stays 1.
     */
    private QNUser buildUser() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d");

        String birthday = personBean.getBirthday();
        Date birthdayDate = null;
        try {
            birthdayDate = dateFormat.parse(birthday);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int height = personBean.getHeight();
        int sex = personBean.getSex() == 2 ? 0 : personBean.getSex();


        QNUser user = new QNUser("11", height, sex, birthdayDate);
        return user;
    }

    /**
     * The client and user are filled lazily, so this works even when the instance fields are still
     * null.
     */
    private void doConnect(QNBleDevice device) {
        if (qnBleApi == null)
            qnBleApi = BleClientFactory.getInstance(mContext);
        if (user == null)
            user = buildUser();
        qnBleApi.startMeasurement(device, user.getUserId(), user.getGender(), user.getHeight(), user.getBirthday(), new DeviceCallback() {
            @Override
            public void onConnectStart(QNBleDevice device) {

            }

            @Override
            public void onConnected(QNBleDevice device) {
                // Uses the callback stored by connectDevice, with codes 2 and 3.
                callback.onConnectSuccess(null, 2);
                callback.onServicesDiscovered(null, 3);
            }

            @Override
            public void onReceivedData(QNBleDevice device, MeasurementData data) {
                // Every payload carries deviceType 7, operationType 2 and bodyFat 1; for example a
                // type-2 value of 65.5 adds "weight":65.5 and "unit":"kg".
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceType", 7);
                    jsonObject.put("operationType", 2);
                    jsonObject.put("bodyFat", 1);

                    // Each value is taken from weight and keyed by its type. Codes not listed in
                    // the switch are dropped, and a repeated code overwrites the earlier value.
                    List<BodyMeasurement> measurements = data.getBodyMeasurements();
                    if (measurements != null) {
                        for (BodyMeasurement bodyMeasurement : measurements) {
                            float switchValue = 0;
                            if (bodyMeasurement.type != 13) {
                                switchValue = bodyMeasurement.weight;
                            }
                            switch (bodyMeasurement.type) {
                                case 7:
                                    jsonObject.put("water", switchValue);
                                    break;
                                case 2:
                                    jsonObject.put("weight", switchValue);
                                    jsonObject.put("unit", "kg");
                                    break;
                                case 3:
                                    jsonObject.put("bmi", switchValue);
                                    break;
                                case 12:
                                    jsonObject.put("bmr", switchValue);
                                    break;
                                case 10:
                                    jsonObject.put("bone", switchValue);
                                    break;
                                case 4:
                                    jsonObject.put("inFat", switchValue);
                                    break;
                                case 9:
                                    jsonObject.put("muscle", switchValue);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                // Sent even when measurements is null, then with only the three fixed keys.
                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                }
            }

            @Override
            public void onUnsteadyWeight(QNBleDevice device, float weight) {

            }

            @Override
            public void onReceivedStoreData(QNBleDevice device, List<MeasurementData> dataList) {
            }

            @Override
            public void onCompete(int stateCode) {
                BleLog.e(TAG, "===onCompete===");
            }

            @Override
            public void onDisconnected(QNBleDevice device) {
            }

            @Override
            public void onDeviceModelUpdate(QNBleDevice device) {

            }
        });
    }

    private void doDisconnect() {
        // Does nothing until connectDevice has matched a device.
        if (device != null) qnBleApi.disconnectDevice(device.getMacAddress());
    }

    /**
     * The registration result is only logged in onCompete; nothing here waits on it or checks it
     * before setUnit(0) and caching the API handle.
     */
    private void initSDK() {
        // The registration result is not awaited; setUnit and caching follow at once.
        if (!isInitSDK) {
            QNLog.debug = true;
            QNLog.log("sdk 启动");
            BleClientFactory.getInstance(mContext.getApplicationContext()).initialize("YOUR_APP_ID", true, new CompletionCallback() {
                @Override
                public void onCompete(int stateCode) {
                    Log.i(TAG, "执行结果校验:" + stateCode);
                }
            });
            BleClientFactory.getInstance(mContext).setUnit(0);
            qnBleApi = BleClientFactory.getInstance(mContext);
            isInitSDK = true;
        }
    }

    /**
     * 扫描蓝牙设备(此处处理蓝牙设备的逻辑)
     */
    private void scanDevice(long arg1) {
        // arg1 is the delay in milliseconds before the scan is stopped and the map is reported a
        // final time.
        if (qnBleApi == null)
            qnBleApi = BleClientFactory.getInstance(mContext);
        // A scan starts only when no scan is running. Otherwise the map is neither cleared nor
        // reported.
        if (!qnBleApi.isScanning()) {
            mScanDeviceLists.clear();
            //扫描附近设备
            mHandler.postDelayed(new Thread(new Runnable() {

                @Override
                public void run() {
                    if (qnBleApi != null) {
                        qnBleApi.stopScan();

                        if (mIScanCallback != null) {
                            mIScanCallback.onScanResult(mScanDeviceLists);
                        }
                    }
                }
            }), arg1);
            // Each sighting replaces the entry under its key with the newest device and reports
            // the whole map at once, so the callback gets the map many times during one scan.
            qnBleApi.scanDevices(null, null, new ScanCallback2() {
                @Override
                public void onCompete(int stateCode) {
                    Log.i("hdr-ble", "执行结果:" + stateCode);
                }

                @Override
                public void onScan(QNBleDevice device) {
                    QNLog.log("hdr-ble", "name:" + device.getDeviceName() + " mac:" + device.getMacAddress() + " model:" + device.getModelName() + " 是否开机:" + device.isScreenOn());

                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("device", device);
                    hashMap.put("name", device.getDeviceName());
                    hashMap.put("mac", device.getMacAddress());

                    mScanDeviceLists.put(device.getDeviceName() + ":" + device.getMacAddress(), hashMap);

                    if (mIScanCallback != null) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            });
        }
    }

    @Override
    public void closeBluetoothGatt() {
        // The superclass is closed first, then the SDK device is disconnected, and then release() is
        // called.
        super.closeBluetoothGatt();

        // doDisconnect does nothing when no device was matched, but release() still runs.
        doDisconnect();
        qnBleApi.release();
    }

    @Override
    public void connectDevice(final MMBleGattCallback mBleCallback, final IScanCallback mIScanCallback) {
        BleLog.e(TAG, "===connextDevice===");
        this.callback = mBleCallback;
        this.mIScanCallback = mIScanCallback;
        // Scans again, stops the scan and connects on a sighting whose MAC equals deviceMac. While
        // deviceMac is null, nothing connects.
        qnBleApi.scanDevices(null, null, new ScanCallback2() {
            @Override
            public void onCompete(int stateCode) {
                Log.i("hdr-ble", "执行结果:" + stateCode);
            }

            @Override
            public void onScan(QNBleDevice device) {
                QNLog.log("hdr-ble", "name:" + device.getDeviceName() + " mac:" + device.getMacAddress() + " model:" + device.getModelName() + " 是否开机:" + device.isScreenOn());
                if (deviceMac != null) {
                    if (deviceMac.equals(device.getMacAddress())) {
                        // The scan is stopped before connecting, and the device is kept for
                        // doDisconnect.
                        qnBleApi.stopScan();
                        YOLSdkInfo.this.device = device;
                        doConnect(YOLSdkInfo.this.device);
                    }
                }
            }
        });

    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        // Like the other callback overrides, this only stores the callback; onReceivedData reads
        // the field when data arrives, so the last one stored gets it.
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public String parse(int dataType, String data) {
        // Always null; measurements arrive through onReceivedData instead.
        return null;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void scanBluetooth(IScanCallback mIScanCallback, long arg1) {
        this.mIScanCallback = mIScanCallback;
        BleLog.e(TAG, "===scanBluetooth===");
        // The scan may be skipped inside scanDevice if one is already running, but the callback is
        // stored first either way.
        scanDevice(arg1);
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        // This is the MAC that connectDevice matches against each sighting.
        this.deviceMac = deviceMac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] data) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] data) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

}
