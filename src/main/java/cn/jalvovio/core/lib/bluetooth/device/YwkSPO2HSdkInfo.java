/*
 * Adapts a vendor band SDK (BandManager) to the DeviceInfo interface, so an oximeter band can be
 * scanned, connected and streamed through the same callbacks used for GATT devices. Connecting is
 * a chain of asynchronous steps. connectDevice stores the callbacks, initializes the SDK and
 * starts a scan. A record whose name contains deviceName and whose MAC equals deviceMac is
 * connected and its password reset. After a delayed handler message, the last four serial
 * characters are sent as a pair code; on success, measurement and sport streams are pushed to
 * mIDeviceCallback as JSON. A StopRunnable posted on bandHandler ends each scan at its timeout,
 * reporting either connect failure or the collected list.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.cysavia.band.bean.HealthRecord;
import com.cysavia.band.bean.MeasureData;
import com.cysavia.band.bean.SportData;
import com.cysavia.band.manager.BandApi;
import com.cysavia.band.manager.BandManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YwkSPO2HSdkInfo extends DeviceInfo {
    private final String TAG = YwkSPO2HSdkInfo.class.getSimpleName();
    /**
     * Stays null until initBandSDK passes its guard; stopScan checks for null, while the other SDK
     * calls sit in try/catch blocks that catch the resulting exception.
     */
    private BandManager bandService = null;
    /**
     * Used as a case-insensitive substring filter on scanned names until setDeviceName replaces
     * it.
     */
    private String deviceName = "iCT";
    /**
     * While this is empty, a connect scan can never match, because a match needs a non-empty
     * scanned MAC equal to it; the scan then ends only through the timeout.
     */
    private String deviceMac = "";
    private int bleState = 0;
    private Context mContext;
    private StopRunnable stopRunnable;
    private MMBleGattCallback callback;
    private IDeviceCallback mIDeviceCallback;
    private IScanCallback mIScanCallback;
    /**
     * Ten seconds, used only by connectDevice; scanBluetooth takes its timeout from the caller.
     */
    private final long timeoutMillis = 10 * 1000;
    /**
     * Message code that routes the delayed pairing step to binDevice; the message 1 sent at scan
     * start has no case in handleMessage and is ignored.
     */
    private final int BINDEVICE = 10000;
    /**
     * True during a connect scan until the target MAC is seen; StopRunnable uses it to choose
     * between reporting connect failure and delivering the scan list.
     */
    private boolean needNotifyFail = false;
    /**
     * Holds the latest value of its measurement type, so every emitted JSON carries both readings,
     * one of which may be older or still 0.
     */
    private double spO2 = 0d;
    private double heartRate = 0d;//测量心率
    /**
     * Cleared only when SDK validation returns 0; on failure it stays true, so the next
     * connectDevice or scanBluetooth retries initialization.
     */
    private boolean neeInitSdk = true;

    public YwkSPO2HSdkInfo(Context context) {
        this(context, null);
    }

    public YwkSPO2HSdkInfo(Context context, MMBluetooth mMBluetooth) {
        super(context, mMBluetooth);
        mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        // If Bluetooth is off here, initialization is skipped and later retried by connectDevice
        // or scanBluetooth.
        initBandSDK();
    }

    /**
     * A no-argument Handler binds to the constructing thread's Looper; scan results are reposted
     * here so map updates and scan stops run on that thread.
     */
    public Handler bandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BINDEVICE:
                    // The four-character pair code that blConnect attached to the message.
                    String huinajunPairCode = (String) msg.obj;
                    binDevice(huinajunPairCode);
                    break;
            }
        }
    };

    /**
     * A password state of 0 counts as success: the GATT callback gets onConnectSuccess with status
     * 2 and onServicesDiscovered with status 3 before the data streams start. Any other state, or
     * an exception, reports onConnectFailure.
     */
    private void binDevice(String pairCode) {
        try {
            bandService.sendPassword(pairCode, new BandApi.PasswordCallback() {
                @Override
                public void passwordAuthenticationState(int password) {
                    if (password == 0) {
                        BleLog.e(TAG, "passwordAuthenticationState绑定成功！");
                        callback.onConnectSuccess(null, 2);
                        callback.onServicesDiscovered(null, 3);
                        connectYwkDevice();
                    } else {
                        BleLog.e(TAG, "passwordAuthenticationState绑定失败！");
                        callback.onConnectFailure(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onConnectFailure(null);
        }
    }

    private void connectYwkDevice() {
        // Set to 2 when streaming starts; stopScanBluetooth resets it to 0.
        bleState = 2;
        try {
            // Each MeasureData updates spO2 for type 2 or heartRate for type 4; other types change
            // neither. One JSON is emitted per item, so a batch of a type-2 and a type-4 item
            // yields two callbacks, only the second holding both fresh values.
            bandService.startMeasureData((short) 7, 0, new BandApi.MeasureCallback() {
                @Override
                public void measureDatas(List<MeasureData> datas) {
                    for (MeasureData data : datas) {
                        if (data.getMeasureType() == 2) {
                            spO2 = data.getValue();
                        } else if (data.getMeasureType() == 4) {
                            heartRate = data.getValue();
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("deviceType", 9);
                            jsonObject.put("spO2", spO2);
                            jsonObject.put("heartRate", heartRate);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BleLog.e(TAG, "spO2============" + data.getMeasureType());
                        // Guarded, because the callback is set only once one of the GATT-style
                        // hooks has run.
                        if (mIDeviceCallback != null)
                            mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A null SportData is only logged; otherwise steps, calories and distance are sent in
            // a JSON tagged deviceType 1.
            bandService.startSportData(new BandApi.SportDataCallback() {
                @Override
                public void receiveSportData(SportData sportData) {
                    if (sportData == null) {
                        BleLog.e(TAG, "读取运动数据失败");
                    } else {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("deviceType", 1);
                            jsonObject.put("step", sportData.getSteps());
                            jsonObject.put("calorie", sportData.getCalories());
                            jsonObject.put("dist", sportData.getDistance());
                            mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        BleLog.e(TAG, "步数——" + sportData.getSteps()
                                + "\n距离——" + sportData.getDistance()
                                + "\n卡路里——" + sportData.getCalories());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBandSDK() {
        // Runs only while initialization is still needed and Bluetooth is present and enabled;
        // otherwise bandService and stopRunnable keep their earlier values.
        if (neeInitSdk && null != mBluetooth && mBluetooth.isEnabled()) {
            bandService = BandManager.getInstance();
            bandService.setDebug(true);
            stopRunnable = new StopRunnable();

            try {
                // neeInitSdk follows the validation result, so a failed validation leaves the next
                // call free to retry.
                BandManager.getInstance().initialize(mContext.getApplicationContext(), "cysavia", new BandApi.ValidateCallback() {
                    @Override
                    public void validateResult(int result) {
                        if (result == 0) {
                            BleLog.e(TAG, "初始化成功!", 1);
                            neeInitSdk = false;
                        } else {
                            neeInitSdk = true;
                            BleLog.e(TAG, "初始化失败!", 1);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void scanYwkDevice(final boolean needConnect, long timeoutMillis) {
        // Only connect scans arm the failure report; list scans always deliver results at the
        // timeout.
        needNotifyFail = needConnect;
        // Cleared so each scan reports only devices seen in this run.
        mScanDeviceLists.clear();
        bandHandler.sendEmptyMessage(1);
        // Cancels the timeout of any earlier scan and stops it, so an overlapping call cannot fire
        // a stale stop.
        bandHandler.removeCallbacks(stopRunnable);
        stopScan();
        try {
            // The timeout is posted before startScan, so if startScan throws, the timeout still
            // fires and reports.
            bandHandler.postDelayed(stopRunnable, timeoutMillis);
            bandService.startScan(new int[]{0},
                    new BandApi.ScanCallback() {
                        @Override
                        public void discoveryICTBand(final HealthRecord mICTDeviceScanBean) {
                            bandHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String name = mICTDeviceScanBean.getName();
                                    // Case-insensitive containment: with deviceName "iCT", a
                                    // scanned name "ict band" matches.
                                    if (!TextUtils.isEmpty(name) && name.toLowerCase().contains(deviceName.toLowerCase())) {
                                        String deviceMac = mICTDeviceScanBean.getMacAddress();
                                        if (needConnect) {
                                            BleLog.e(TAG, "deviceMac=============" + YwkSPO2HSdkInfo.this.deviceMac);
                                            if (!TextUtils.isEmpty(deviceMac) && deviceMac.equals(YwkSPO2HSdkInfo.this.deviceMac)) {
                                                // Clearing the flag and removing the timeout before
                                                // connecting keeps StopRunnable from reporting
                                                // failure for a device that was found.
                                                needNotifyFail = false;
                                                bandHandler.removeCallbacks(stopRunnable);
                                                stopScan();
                                                String serial = mICTDeviceScanBean.getSerialNumber();
                                                // A serial of four characters or fewer, or an empty
                                                // one, leads to no connect attempt; since the
                                                // timeout was already removed, nothing further is
                                                // reported.
                                                if (!TextUtils.isEmpty(serial) && serial.length() > 4) {
                                                    int len = serial.length();
                                                    // Takes the last four characters: serial "AB123456"
                                                    // has length 8, so substring(4, 8) gives "3456".
                                                    String pairCode = serial.trim().substring(len - 4, len);
                                                    blConnect(mICTDeviceScanBean, pairCode);
                                                }
                                            }
                                        } else {
                                            // List-scan path: entries are keyed "name:mac", so
                                            // repeated adverts of one device replace its entry,
                                            // and the whole map is delivered on each match.
                                            Map<String, Object> scanDeviceData = new HashMap<>();
                                            scanDeviceData.put("device", mICTDeviceScanBean);
                                            scanDeviceData.put("name", name);
                                            scanDeviceData.put("mac", mICTDeviceScanBean.getMacAddress());
                                            mScanDeviceLists.put(mICTDeviceScanBean.getName() + ":" + mICTDeviceScanBean.getMacAddress(), scanDeviceData);
                                            if (mIScanCallback != null) {
                                                mIScanCallback.onScanResult(mScanDeviceLists);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接设备
     */
    public void blConnect(HealthRecord ictDeviceScanBean, final String pairCode) {
        try {
            // Code 0 resets the password and schedules binDevice through BINDEVICE after 8000 ms;
            // any other code is passed on as a disconnect with that code.
            bandService.connectDevice(ictDeviceScanBean, new BandApi.ConnectionListener() {
                @Override
                public void connectedState(int connectCode) {
                    BleLog.e(TAG, "connectCode=====" + connectCode);
                    if (connectCode == 0) {
                        try {
                            bandService.resetPassword();
                            Message message = new Message();
                            message.what = BINDEVICE;
                            message.obj = pairCode;
                            bandHandler.sendMessageDelayed(message, 8000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        BleLog.e(TAG, "获取pin码值失败");
                        callback.onDisConnected(null, connectCode);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // A throwing connect call reports failure instead of leaving the caller waiting.
            callback.onConnectFailure(null);
        }
    }

    public void blDisConnect() {
        try {
            // If disconnect throws, onDisConnected is not called.
            bandService.disconnect();
            callback.onDisConnected(null, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void closeBluetoothGatt() {
        // Base cleanup runs first, then the SDK connection is dropped and reported.
        super.closeBluetoothGatt();
        blDisConnect();
    }


    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback) {
        // Stored before scanning, because match handling, pairing and the timeout all report
        // through these callbacks.
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;
        initBandSDK();
        scanYwkDevice(true, timeoutMillis);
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
    public void onServicesDiscovered(final IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }


    @Override
    public String parse(int cmd, String data) {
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
    public void scanBluetooth(IScanCallback mIScanCallback, long timeoutMillis) {
        this.mIScanCallback = mIScanCallback;
        initBandSDK();
        scanYwkDevice(false, timeoutMillis);
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);
        BleLog.e(TAG, "deviceName   " + deviceName);
        BleLog.e(TAG, "deviceMac  " + deviceMac);
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
    }

    @Override
    public void setDeviceMac(String deviceMac) {
        super.setDeviceMac(deviceMac);
        // The local copy is what the scan compares scanned MACs against.
        this.deviceMac = deviceMac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    public void stopScan() {
        if (bandService != null) bandService.stopScan();
    }

    @Override
    public void stopScanBluetooth() {
        // Removing the timeout means neither a failure nor a final list is reported for this scan.
        bleState = 0;
        BleLog.e(TAG, "stopScanBluetooth 1 ");
        bandHandler.removeCallbacks(stopRunnable);
        stopScan();
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] characteristicValue) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] characteristicValue) {
        this.mIDeviceCallback = mIDeviceCallback;
    }


    /**
     * Fires at the scan timeout. A connect scan that never matched reports onConnectFailure; any
     * other scan delivers the map, which may be empty.
     */
    private class StopRunnable implements Runnable {

        @Override
        public void run() {
            stopScan();
            if (needNotifyFail) callback.onConnectFailure(null);
            else {
                if (mIScanCallback != null) mIScanCallback.onScanResult(mScanDeviceLists);
            }
        }
    }
}
