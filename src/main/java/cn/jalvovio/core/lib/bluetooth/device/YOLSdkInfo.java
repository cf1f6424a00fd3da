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
import com.torvavio.ble.a_2;
import com.torvavio.ble.b_2;
import com.torvavio.ble.c;
import com.torvavio.ble.d;
import com.torvavio.ble.e;
import com.torvavio.ble.f;
import com.torvavio.ble.g;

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
    private String deviceMac;

    private IDeviceCallback mIDeviceCallback;
    private IScanCallback mIScanCallback;
    private b_2 qnBleApi;
    private QNUser user;
    private QNBleDevice device;
    private Context mContext;
    private MMBleGattCallback callback;
    /**
     * The flag is per instance, so every new YOLSdkInfo runs the SDK setup again.
     */
    private boolean isInitSDK = false;

    /**
     * This declaration hides the inherited mScanDeviceLists. Methods of this class read and write
     * only this map.
     */
    protected final HashMap<String, HashMap<String, Object>> mScanDeviceLists = new HashMap<String, HashMap<String, Object>>();

    /**
     * The Handler binds to the constructing thread's Looper, so the instance must be built on a
     * thread that has one.
     */
    public Handler mHandler = new Handler();

    public YOLSdkInfo(Context context) {
        this(context, null);
    }

    public YOLSdkInfo(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);
        // Assigned before initSDK, which needs it. This field hides the inherited mContext.
        mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        initSDK();
    }

    /**
     * The birthday pattern "yyyy-M-d" accepts "1990-3-7". If parsing fails, birthdayDate stays
     * null and is passed on as it is.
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
        // A sex value of 2 is mapped to 0; every other value passes through unchanged.
        int sex = personBean.getSex() == 2 ? 0 : personBean.getSex();


        QNUser user = new QNUser("11", height, sex, birthdayDate);
        return user;
    }

    /**
     * The user is built once and reused for every later connection, so personBean changes after
     * the first connect are not applied.
     */
    private void doConnect(QNBleDevice device) {
        if (qnBleApi == null)
            qnBleApi = a_2.a(mContext);
        if (user == null)
            user = buildUser();
        qnBleApi.a(device, user.c(), user.d(), user.f(), user.e(), new c() {
            @Override
            public void onConnectStart(QNBleDevice device) {

            }

            @Override
            public void onConnected(QNBleDevice device) {
                // connectDevice sets callback before any scan can lead here.
                callback.onConnectSuccess(null, 2);
                callback.onServicesDiscovered(null, 3);
            }

            @Override
            public void onReceivedData(QNBleDevice device, e data) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("deviceType", 7);
                    jsonObject.put("operationType", 2);
                    jsonObject.put("bodyFat", 1);

                    // Each value is taken from c_3 and keyed by its code a. Codes not listed in
                    // the switch are dropped, and a repeated code overwrites the earlier value.
                    List<f> measurements = data.d();
                    if (measurements != null) {
                        for (f bodyMeasurement : measurements) {
                            float switchValue = 0;
                            if (bodyMeasurement.a != 13) {
                                switchValue = bodyMeasurement.c_3;
                            }
                            switch (bodyMeasurement.a) {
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
                // Exceptions above are swallowed, and whatever was put before the failure is still
                // sent. If measurements is null, only deviceType, operationType and bodyFat are
                // sent.
                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                }
            }

            @Override
            public void onUnsteadyWeight(QNBleDevice device, float weight) {

            }

            @Override
            public void onReceivedStoreData(QNBleDevice device, List<e> dataList) {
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
        // device is only set in connectDevice when a scanned MAC matched.
        qnBleApi.b(device.b());
    }

    /**
     * The registration result is only logged in onCompete; nothing here waits on it or checks it
     * before c(0) and caching the API handle.
     */
    private void initSDK() {
        if (!isInitSDK) {
            com.torvavio.ble.utils.a_2.a = true;
            com.torvavio.ble.utils.a_2.a("sdk 启动");
            a_2.a(mContext.getApplicationContext()).a("YOUR_APP_ID", true, new g() {
                @Override
                public void onCompete(int stateCode) {
                    Log.i(TAG, "执行结果校验:" + stateCode);
                }
            });
            a_2.a(mContext).c(0);
            qnBleApi = a_2.a(mContext);
            isInitSDK = true;
        }
    }

    /**
     * 扫描蓝牙设备(此处处理蓝牙设备的逻辑)
     */
    private void scanDevice(long arg1) {
        if (qnBleApi == null)
            qnBleApi = a_2.a(mContext);
        // A scan starts only when c() returns false. Otherwise the map is neither cleared nor
        // reported.
        if (!qnBleApi.c()) {
            mScanDeviceLists.clear();
            //扫描附近设备
            mHandler.postDelayed(new Thread(new Runnable() {

                @Override
                public void run() {
                    if (qnBleApi == null) {
                        qnBleApi.b();

                        if (mIScanCallback != null) {
                            mIScanCallback.onScanResult(mScanDeviceLists);
                        }
                    }
                }
            }), arg1);
            qnBleApi.a(null, null, new d() {
                @Override
                public void onCompete(int stateCode) {
                    Log.i("hdr-ble", "执行结果:" + stateCode);
                }

                @Override
                public void onScan(QNBleDevice device) {
                    com.torvavio.ble.utils.a_2.a("hdr-ble", "name:" + device.c() + " mac:" + device.b() + " model:" + device.g() + " 是否开机:" + device.d());

                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("device", device);
                    hashMap.put("name", device.c());
                    hashMap.put("mac", device.b());

                    // The key is name plus ":" plus MAC, and a later sighting replaces the earlier
                    // entry. The whole map is reported on every sighting.
                    mScanDeviceLists.put(device.c() + ":" + device.b(), hashMap);

                    if (mIScanCallback != null) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            });
        }
    }

    @Override
    public void closeBluetoothGatt() {
        // The superclass is closed first, then the SDK device is disconnected, and then d() is
        // called.
        super.closeBluetoothGatt();

        doDisconnect();
        qnBleApi.d();
    }

    @Override
    public void connectDevice(final MMBleGattCallback mBleCallback, final IScanCallback mIScanCallback) {
        BleLog.e(TAG, "===connextDevice===");
        this.callback = mBleCallback;
        this.mIScanCallback = mIScanCallback;
        // Scans again and connects on each sighting whose MAC equals deviceMac. While deviceMac is
        // null, nothing connects.
        qnBleApi.a(null, null, new d() {
            @Override
            public void onCompete(int stateCode) {
                Log.i("hdr-ble", "执行结果:" + stateCode);
            }

            @Override
            public void onScan(QNBleDevice device) {
                com.torvavio.ble.utils.a_2.a("hdr-ble", "name:" + device.c() + " mac:" + device.b() + " model:" + device.g() + " 是否开机:" + device.d());
                if (deviceMac != null) {
                    if (deviceMac.equals(device.b())) {
                        YOLSdkInfo.this.device = device;
                        doConnect(YOLSdkInfo.this.device);
                    }
                }
            }
        });

    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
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
        scanDevice(arg1);
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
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
