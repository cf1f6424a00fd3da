/*
 * Manages one Bluetooth device at a time through a singleton. initBleManager turns a device type
 * number into a DeviceInfo built by reflection from the registered class, and scanBluetooth or
 * connectDevice then drive that device. Results from the gatt, device and scan callbacks are
 * wrapped in HashMaps keyed by what and posted to the main thread, where observers receive them
 * through notifyObservers. deviceInfo and deviceType persist across calls, so initBleManager must
 * succeed first; until then the device calls return without doing anything.
 */
package cn.jalvovio.core.lib.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jalvovio.core.lib.bluetooth.device.*;
import cn.jalvovio.core.lib.bluetooth.device.PersonBean;
import cn.jalvovio.core.lib.bluetooth.exception.ConnectException;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 功能：蓝牙管理。按设备类型（DeviceAddressParser 解析出的编号）建立对应的 DeviceInfo，
 * 扫描、连接，并把结果以 HashMap（"what" 见 BleDataDispatcher）在主线程通知观察者。
 */
public class BleManager extends Observable {
    private static final String TAG = "BleManager";
    /**
     * Access is synchronized on the map itself in register and initBleManager; registering a type
     * again replaces its class.
     */
    private static final Map<Integer, Class<? extends DeviceInfo>> DEVICES = new HashMap<>();

    // 设备类型 -> 设备类，一行一个设备（类型编号即设备目录 stubs/server/health/catalogue.json 中的 device_id）。
    // 设备类进入构建时取消对应一行的注释：
    static {
        register(101, BP37SdkInfo.class);
        register(102, DiebetesPlusSdkInfo.class);
        register(103, com.dorvinix.open.GlucoseMeterDevice.class);
        register(104, Filo3SportInfo.class);
        register(105, LakalaMeSdkInfo.class);
        register(106, LeYuThermometerInfo.class);
        register(107, MIOSdkInfo.class);
        register(108, TTSHSdkInfo1.class);
        register(109, TTSHSdkInfo2.class);
        register(110, ZnshSdkInfo.class);
        register(111, WoQiShouHuanSdkInfo.class);
        register(112, YOLSdkInfo.class);
        register(113, YwkSPO2HSdkInfo.class);
        register(114, VellanorGlucoseInfo.class);
    }

    private static BleManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The current device. It is replaced only when a different class is requested, so repeating
     * initBleManager with the same type keeps the existing object.
     */
    private DeviceInfo deviceInfo;
    private int deviceType;

    private BleManager() {
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * 登记设备类型对应的设备类；该类须有 (Context, MMBluetooth) 构造方法
     */
    public static void register(int deviceType, Class<? extends DeviceInfo> deviceClass) {
        synchronized (DEVICES) {
            DEVICES.put(deviceType, deviceClass);
        }
    }

    /**
     * @return 1 由基类 GATT 驱动的设备，2 使用厂商 SDK 的设备，0 未知类型、蓝牙未开或建立失败
     */
    public int initBleManager(Context context, int deviceType) {
        Class<? extends DeviceInfo> deviceClass;
        synchronized (DEVICES) {
            deviceClass = DEVICES.get(deviceType);
        }
        // Bluetooth being off is checked on every call, even when a matching device already
        // exists.
        if (deviceClass == null || context == null || !MMBluetooth.getInstance(context).isEnabled()) {
            BleLog.e(TAG, "initBleManager: no device for type " + deviceType + " or bluetooth off");
            return 0;
        }
        // The old device's GATT is closed before that device is replaced.
        if (deviceInfo == null || deviceInfo.getClass() != deviceClass) {
            if (deviceInfo != null) {
                deviceInfo.closeBluetoothGatt();
            }
            try {
                // Reflection needs a public (Context, MMBluetooth) constructor; any failure, a
                // missing constructor included, leaves no device and returns 0.
                deviceInfo = deviceClass.getConstructor(Context.class, MMBluetooth.class)
                        .newInstance(context, MMBluetooth.getInstance(context));
            } catch (Exception e) {
                BleLog.e(TAG, "initBleManager: " + e);
                deviceInfo = null;
                return 0;
            }
        }
        // Recorded only after success, so checkDeviceConnect compares against the type of the
        // device actually built.
        this.deviceType = deviceType;
        return usesBaseConnect(deviceClass) ? 1 : 2;
    }

    private static boolean usesBaseConnect(Class<?> deviceClass) {
        try {
            // getMethod finds the public method on the class or its superclasses. If the declaring
            // class is DeviceInfo itself, the subclass did not override connectDevice, and
            // initBleManager returns 1.
            return deviceClass.getMethod("connectDevice", MMBleGattCallback.class, IScanCallback.class)
                    .getDeclaringClass() == DeviceInfo.class;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    public void scanBluetooth(long timeoutMs) {
        if (deviceInfo != null) {
            // 空 MAC 表示扫描模式
            deviceInfo.setDeviceMac("");
            deviceInfo.scanBluetooth(scanCallback, timeoutMs);
        }
    }

    public void stopScanBluetooth() {
        if (deviceInfo != null) {
            deviceInfo.stopScanBluetooth();
        }
    }

    public void setUserData(int gender, int height, String birthday, int age, int weight) {
        // Set through a static DeviceInfo method rather than on the current device; PersonBean
        // takes weight before age, unlike this method's parameter order.
        DeviceInfo.setPersonBean(new PersonBean(gender, height, weight, age, birthday));
    }

    /**
     * @param deviceNo 绑定时选定的 MAC 或序列号
     */
    public void connectDevice(String deviceNo) {
        if (deviceInfo != null) {
            deviceInfo.setDeviceMac(deviceNo);
            deviceInfo.connectDevice(gattCallback, scanCallback);
        }
    }

    public void disConnected() {
        if (deviceInfo != null) {
            deviceInfo.closeBluetoothGatt();
        }
    }

    /**
     * @return 1 已连接，0 未连接
     */
    public int checkDeviceConnect(int deviceType) {
        // Returns 1 only when the requested type matches the last successful init and that device
        // reports a connection.
        return deviceInfo != null && this.deviceType == deviceType && deviceInfo.isConnected() ? 1 : 0;
    }

    /**
     * Every notification is moved to the main looper; setChanged must come before notifyObservers,
     * or Observable sends nothing.
     */
    private void post(final HashMap<String, Object> message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setChanged();
                notifyObservers(message);
            }
        });
    }

    private static HashMap<String, Object> message(int what) {
        HashMap<String, Object> message = new HashMap<>();
        message.put("what", what);
        return message;
    }

    private final MMBleGattCallback gattCallback = new MMBleGattCallback() {
        @Override
        public void onConnectSuccess(BluetoothGatt gatt, int status) {
            // A successful connection produces two messages in order: what 1, then what 5 with
            // isConnected set to true.
            post(message(1));
            HashMap<String, Object> state = message(5);
            state.put("isConnected", true);
            post(state);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            post(message(2));
            // Captured now, so a device swapped in before the post runs is not handed this
            // discovery.
            final DeviceInfo device = deviceInfo;
            if (device != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The device's service setup runs on the main thread and reports through
                        // deviceCallback.
                        device.onServicesDiscovered(deviceCallback);
                    }
                });
            }
        }

        @Override
        public void onConnectFailure(ConnectException exception) {
            post(message(3));
        }

        @Override
        public void onDisConnected(BluetoothGatt gatt, int status) {
            HashMap<String, Object> state = message(5);
            state.put("isConnected", false);
            post(state);
        }
    };

    private final IDeviceCallback deviceCallback = new IDeviceCallback() {
        @Override
        public void onParseCallback(int uuidType, String json, boolean ok) {
            // Parsed readings become what 6, with the JSON under dataValue and the type under
            // UUID_TYPE.
            HashMap<String, Object> message = message(6);
            message.put("dataValue", json);
            message.put("UUID_TYPE", uuidType);
            post(message);
        }

        @Override
        public void deviceMsgCallBack(int code, String msg) {
            HashMap<String, Object> message = message(9);
            message.put("code", code);
            message.put("msg", msg);
            post(message);
        }
    };

    private final IScanCallback scanCallback = new IScanCallback() {
        @Override
        public void onScanResult(HashMap devices) {
            HashMap<String, Object> message = message(4);
            // The scan results are copied, so later changes by the scanner do not reach observers,
            // who read the map only after the post runs.
            message.put("result", new HashMap(devices));
            post(message);
        }

        @Override
        public void onScanResultId(HashMap<String, String> result) {
            HashMap<String, Object> message = message(8);
            message.put("result", new HashMap<>(result));
            post(message);
        }
    };
}
