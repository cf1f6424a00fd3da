/*
 * Adapts a wrist band driven through the LDLKLBandControllerAdapter SDK to the DeviceInfo
 * contract. scanBluetooth runs a timed LE scan and reports devices whose name contains "B3".
 * connectDevice hands the stored MAC to the adapter. On a success with code 1 it reports
 * connection and service discovery to the MMBleGattCallback, then runs getData on a worker thread.
 * getData reads sleep, sport and heart rate from the adapter and sends each as a JSON string to
 * the IDeviceCallback most recently stored by one of the callback-taking overrides, which only
 * store it. One adapter instance is shared by connectDevice, getData, getCalorie and
 * closeBluetoothGatt.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.g.a.a_2;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.ldlklsdkcontroller.LDLKLBandControllerAdapter;
import com.landicorp.lklB3.BluetoothConnectListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LakalaMeSdkInfo extends DeviceInfo {
    private final String TAG = LakalaMeSdkInfo.class.getSimpleName();

    private String deviceName = "LakalaB3";
    private String deviceMac = "";

    private IScanCallback mIScanCallback;
    private IDeviceCallback mIDeviceCallback;

    private MMBleGattCallback callback;

    /**
     * Set to 2 by connectDevice and back to 0 by stopScanBluetooth.
     */
    private int bleState = 0;
    /**
     * Runs the delayed task that stops a scan and reports its results on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BluetoothManager bluetoothManager;
    private Context mContext;

    private LDLKLBandControllerAdapter mLDLKLBandControllerAdapter;
    /**
     * Sleep seconds summed from yesterday's history records; getData resets them on each call and
     * adds them to the current-record totals before reporting.
     */
    private int sleepDeepY = 0;
    private int sleepLightY = 0;
    private int takeOffY = 0;

    /**
     * Reads the bytes as a big-endian unsigned number: {0x01, 0x02} gives 1*256 + 2 = 258, and an
     * empty array gives 0. getData passes only two-byte arrays, so results stay within 0..65535.
     */
    public int bytes2Int(byte[] bytes) {
        int addr = 0;
        for (int i = 0; i < bytes.length; i++) {
            int shift = (bytes.length - 1 - i) * 8;
            addr |= (bytes[i] & 0xff) << shift;
        }
        return addr;
    }

    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();

        // disConnect runs on its own thread, so this returns before the band disconnects; the
        // adapter is kept and reused by the next connectDevice.
        if (mLDLKLBandControllerAdapter != null) {
            new Thread() {
                public void run() {
                    super.run();
                    mLDLKLBandControllerAdapter.disConnect();
                }
            }.start();
        }
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback) {
        BleLog.e(TAG, "connextDevice deviceMac====" + deviceMac);

        this.callback = callback;
        this.mIScanCallback = mIScanCallback;

        bleState = 2;

        try {
            // Normally already built by the constructor; it is recreated here only when null.
            if (mLDLKLBandControllerAdapter == null) {
                mLDLKLBandControllerAdapter = new LDLKLBandControllerAdapter(mContext.getApplicationContext());
            }

            HashMap<String, String> params = new HashMap<String, String>();
            // The adapter connects to the MAC set through setDevice or setDeviceMac; with none
            // set, the field still holds its empty default.
            params.put("btaddr", deviceMac);

            mLDLKLBandControllerAdapter.setConnectParams(params);
            mLDLKLBandControllerAdapter.connectBLEBlueTooth(new BluetoothConnectListener() {
                @Override
                public void isConnected(boolean b, int i) {
                    if (b == true) {
                        BleLog.e(TAG, "蓝牙连接成功,code:" + i);
                        // Only success code 1 triggers the callbacks and the data read; a success
                        // with any other code is only logged. The null gatt and the 3 passed to
                        // onServicesDiscovered are fixed values, not taken from a GATT connection.
                        if (i == 1) {

                            if (callback != null) {
                                callback.onConnectSuccess(null, BluetoothProfile.STATE_CONNECTED);
                                callback.onServicesDiscovered(null, 3);
                            }

                            // getData runs on a new thread rather than inside the listener
                            // callback.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getData();
                                }
                            }).start();

                        }
                    } else {
                        BleLog.e(TAG, "蓝牙连接失败,code:" + i);

                        if (callback != null) {
                            // A failed connection reports failure with a null gatt, and no data is
                            // read.
                            callback.onConnectFailure(null);
                        }

                    }

                }
            });

        } catch (Exception e1) {
            // Exceptions from creating or driving the adapter are only printed, so the callback
            // then gets neither success nor failure.
            e1.printStackTrace();
        }

    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        // Only stores the callback that getData reports to; nothing is enabled on the band.
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    public LakalaMeSdkInfo(Context mContext) {
        this(mContext, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public LakalaMeSdkInfo(Context mContext, MMBluetooth mBluetooth) {
        super(mContext, mBluetooth);
        this.mContext = mContext;

        setDeviceName(deviceName);
        setDeviceMac(deviceMac);

        // Used only by scanBluetooth to get the adapter for LE scanning.
        bluetoothManager = (BluetoothManager) this.mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mLDLKLBandControllerAdapter = new LDLKLBandControllerAdapter(mContext.getApplicationContext());
    }

    /**
     * Delegates to the adapter and returns 0 when there is none; getData passes the summed steps
     * and a duration of 0.
     */
    public int getCalorie(int sex, int height, int weight, int age, int step, int duration) {
        int result = 0;
        if (mLDLKLBandControllerAdapter != null) {
            result = mLDLKLBandControllerAdapter.getCalorie(sex, height, weight, age, step, duration);
        }
        return result;
    }

    public void getData() {
        if (mLDLKLBandControllerAdapter != null) {
            /**
             * 读取睡眠
             *
             */
            try {
                // These history totals are fields, so they are reset here to keep repeated calls
                // from adding to earlier reads.
                sleepDeepY = sleepLightY = takeOffY = 0;
                List<Integer> list = new ArrayList<Integer>();
                // The tag list is read as consecutive two-byte big-endian values, and an odd
                // trailing byte is ignored: bytes 0x00 0x05 0x01 0x00 give tags 5 and 256.
                byte[] byteTags = mLDLKLBandControllerAdapter.effectiveSleepTaglist();
                // One buffer is reused and fully overwritten by each copy.
                byte[] sub = new byte[2];

                if (byteTags != null) {
                    for (int i = 0; i < byteTags.length / 2; i++) {
                        System.arraycopy(byteTags, i * 2, sub, 0, sub.length);

                        int result = bytes2Int(sub);
                        list.add(result);
                    }
                }

                for (int k = 0; k < list.size(); k++) {
                    LDSleepRecord sleepRecord = mLDLKLBandControllerAdapter.getHistorySleepRecord(list.get(k));

                    if (sleepRecord != null && sleepRecord.getSleepRecordItems() != null) {

                        Calendar c = Calendar.getInstance();

                        // Calendar is lenient by default, so going back one day from the first of
                        // a month rolls into the last day of the previous month; the month is then
                        // made 1-based by adding one.
                        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) - 1);

                        int month = (c.get(Calendar.MONTH) == 12) ? 0 : c.get(Calendar.MONTH) + 1;
                        int day = c.get(Calendar.DAY_OF_MONTH);

                        // Only history records dated yesterday are counted, matched on month and
                        // day without the year.
                        if (sleepRecord.getMonth() == month && sleepRecord.getDayOfMonth() == day) {
                            List<LDSleepRecord.LDSleepRecordItem> recordItems = sleepRecord.getSleepRecordItems();

                            for (int i = 0; i < recordItems.size(); i++) {
                                byte startHour = recordItems.get(i).getStartHour();

                                // Only segments of yesterday's record that start at hour 20 or
                                // later are counted.
                                if (startHour >= 20) {
                                    byte startMinute = recordItems.get(i).getStartMinute();
                                    byte endHour = recordItems.get(i).getEndHour();
                                    byte endMinute = recordItems.get(i).getEndMinute();

                                    LDSleepRecord.LDSleepStatus sleepStatus = recordItems.get(i).getSleepStatus();

                                    switch (sleepStatus) {
                                        case SLEEP_STATUS_START:
                                        case SLEEP_STATUS_LIGHT:

                                            // The +24 and %24 let a segment cross midnight: 23:30
                                            // to 00:15 gives ((0-23+24)%24) = 1 hour = 3600 s plus
                                            // (15-30)*60 = -900 s, so 2700 s. A negative minute
                                            // term offsets the hour term.
                                            sleepLightY = sleepLightY + ((endHour - startHour + 24) % 24) * 60 * 60;
                                            sleepLightY = sleepLightY + (endMinute - startMinute) * 60;

                                            break;

                                        case SLEEP_STATUS_DEEP:

                                            sleepDeepY = sleepDeepY + ((endHour - startHour + 24) % 24) * 60 * 60;
                                            sleepDeepY = sleepDeepY + (endMinute - startMinute) * 60;

                                            break;

                                        // END adds nothing. TAKE_OFF and statuses not listed
                                        // above go into the take-off total.
                                        case SLEEP_STATUS_END:

                                            break;

                                        case SLEEP_STATUS_TAKE_OFF:
                                        default:

                                            takeOffY = takeOffY + ((endHour - startHour + 24) % 24) * 60 * 60;
                                            takeOffY = takeOffY + (endMinute - startMinute) * 60;

                                            break;
                                    }
                                }
                            }
                        }
                    }
                }

                // Segments of the current record use the plain hour difference with no midnight
                // wrap and no start-hour filter.
                LDSleepRecord sleepRecord = mLDLKLBandControllerAdapter.getCurrentSleepRecord();

                if (sleepRecord != null && sleepRecord.getSleepRecordItems() != null) {
                    List<LDSleepRecord.LDSleepRecordItem> recordItems = sleepRecord.getSleepRecordItems();
                    BleLog.e(TAG, "recordItems.size==========" + recordItems.size());
                    int sleepLightX = 0;
                    int sleepDeepX = 0;
                    int takeOffX = 0;

                    for (int i = 0; i < recordItems.size(); i++) {
                        byte startHour = recordItems.get(i).getStartHour();
                        byte startMinute = recordItems.get(i).getStartMinute();
                        byte endHour = recordItems.get(i).getEndHour();
                        byte endMinute = recordItems.get(i).getEndMinute();

                        BleLog.e(TAG, "count==========" + i);

                        LDSleepRecord.LDSleepStatus sleepStatus = recordItems.get(i).getSleepStatus();

                        switch (sleepStatus) {
                            case SLEEP_STATUS_START:
                            case SLEEP_STATUS_LIGHT:

                                sleepLightX = sleepLightX + (endHour - startHour) * 60 * 60;
                                sleepLightX = sleepLightX + (endMinute - startMinute) * 60;

                                break;

                            case SLEEP_STATUS_DEEP:

                                sleepDeepX = sleepDeepX + (endHour - startHour) * 60 * 60;
                                sleepDeepX = sleepDeepX + (endMinute - startMinute) * 60;

                                break;

                            case SLEEP_STATUS_END:

                                break;

                            case SLEEP_STATUS_TAKE_OFF:
                            default:

                                takeOffX = takeOffX + (endHour - startHour) * 60 * 60;
                                takeOffX = takeOffX + (endMinute - startMinute) * 60;

                                break;
                        }
                    }


                    // Sent only when a current record exists. All values are seconds:
                    // effectDuration is deep plus light, and duration also adds take-off time.
                    JSONObject sJsonObject = new JSONObject();
                    sJsonObject.put("deviceType", 2);
                    sJsonObject.put("deepSleep", sleepDeepY + sleepDeepX);
                    sJsonObject.put("lightSleep", sleepLightY + sleepLightX);
                    sJsonObject.put("effectDuration", sleepDeepX + sleepLightX + sleepDeepY + sleepLightY);
                    sJsonObject.put("duration", sleepDeepX + sleepLightX + takeOffX + sleepDeepY + sleepLightY + takeOffY);

                    sJsonObject.put("takeOff", takeOffX + takeOffY);

                    if (mIDeviceCallback != null) {
                        mIDeviceCallback.onParseCallback(0, sJsonObject.toString(), true);
                    }
                }

                /**
                 *
                 * 读取运动模块
                 *
                 */
                LDSportRecord sportRecord = mLDLKLBandControllerAdapter.getCurrentSportRecord();

                if (sportRecord != null && sportRecord.getSportRecordItems() != null) {
                    a_2 sportParser = new a_2(sportRecord, mLDLKLBandControllerAdapter.getStepSize());

                    String date = formatDateYMD(sportRecord.getYear(), sportRecord.getMonth(), sportRecord.getDayOfMonth());

                    int step = 0;
                    int runStep = 0;
                    int dist = 0;
                    int calorie = 0;

                    // runStep sums item.d(), step sums item.a() and calorie sums item.g(), while
                    // dist keeps only the last item's item.h().
                    List<com.g.a.a.a.a_2.a_3> data = sportParser.b();
                    if (data != null) {
                        for (int i = 0; i < data.size(); i++) {

                            com.g.a.a.a.a_2.a_3 item = data.get(i);
                            runStep = runStep + item.d();
                            step = step + item.a();

                            dist = item.h();

                            calorie = calorie + item.g();
                        }

                    }

                    // The summed calorie is replaced by the adapter's estimate, using the base
                    // class's personBean, the total of step and runStep, and a duration of 0.
                    calorie = getCalorie(personBean.getSex(), personBean.getHeight(), personBean.getWeight(), personBean.getAge(), step + runStep, 0);

                    JSONObject sJsonObject = new JSONObject();
                    sJsonObject.put("deviceType", 1);
                    sJsonObject.put("step", step + runStep);
                    sJsonObject.put("calorie", calorie);
                    sJsonObject.put("dist", dist);

                    // startMinutes carries the record's year, month and day as text from
                    // formatDateYMD.
                    sJsonObject.put("startMinutes", date);

                    if (mIDeviceCallback != null) {
                        mIDeviceCallback.onParseCallback(0, sJsonObject.toString(), true);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            /**
             * 读取心率
             */

            try {
                // Heart rate has its own try, so it is still read and sent after a sleep or sport
                // failure.
                int heartRate = mLDLKLBandControllerAdapter.getHeartRate();

                BleLog.e(TAG, "测试心率返回  " + heartRate);

                JSONObject sJsonObject = new JSONObject();
                sJsonObject.put("deviceType", 8);
                sJsonObject.put("HeartRate", heartRate);

                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, sJsonObject.toString(), true);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Zero-pads month and day to two digits after the unpadded year: month 3 and day 7 give
     * "-03-07", and month 11 gives "-11".
     */
    public String formatDateYMD(int year, int month, int day) {

        StringBuilder sb = new StringBuilder();
        sb.append(year);
        if (month <= 9) {
            sb.append("-0" + month);
        } else {
            sb.append("-" + month);
        }

        if (day <= 9) {
            sb.append("-0" + day);
        } else {
            sb.append("-" + day);
        }

        return sb.toString();
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public String parse(int byteCharacter, String characterString) {
        // Returns null because this device's data comes from getData, not from characteristic
        // strings.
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

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void scanBluetooth(final IScanCallback mIScanCallback, long delayMillis) {
        this.mIScanCallback = mIScanCallback;

        // Clears earlier results, so each report holds only devices seen after this call.
        mScanDeviceLists.clear();

        /**
         * 扫描周围的搜索到的设备
         */

        final BluetoothAdapter bluetoothAdapter = this.bluetoothManager.getAdapter();
        final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                Log.e(TAG, "onSearchOneDevice,name:" + bluetoothDevice.getName() + " mac:" + bluetoothDevice.getAddress());
                // Devices without a name are skipped; any name containing "B3" is kept.
                if (bluetoothDevice.getName() != null && bluetoothDevice.getName().contains("B3")) {
                    String name = bluetoothDevice.getName();
                    String address = bluetoothDevice.getAddress();

                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // No BluetoothDevice is stored, so consumers get only name and mac.
                    map.put("device", null);
                    map.put("name", name);
                    map.put("mac", address);

                    // Keyed by name and address, so repeated advertisements from one device add
                    // one entry.
                    if (!mScanDeviceLists.containsKey(name + ":" + address)) {
                        mScanDeviceLists.put(name + ":" + address, map);
                    }
                }
            }
        };
        bluetoothAdapter.startLeScan(leScanCallback);

        // After delayMillis this stops the scan and reports the collected map, even when it is
        // empty.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.stopLeScan(leScanCallback);
                if (mIScanCallback != null) {
                    mIScanCallback.onScanResult(mScanDeviceLists);
                }
            }
        }, delayMillis);
    }

    @Override
    public void setDevice(String deviceName, String deviceMac) {
        super.setDevice(deviceName, deviceMac);

        BleLog.e(TAG, "deviceName   " + deviceName);
        BleLog.e(TAG, "deviceMac  " + deviceMac);

        // Goes through the overridden setters so both the base class and this class's deviceMac,
        // which connectDevice uses, are updated.
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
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
    public void stopScanBluetooth() {
        // Only resets bleState; the LE scan itself is stopped by the delayed task in
        // scanBluetooth.
        bleState = 0;

        BleLog.e(TAG, "stopScanBluetooth 1 ");
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback mIDeviceCallback, byte[] bytes) {
        // Only stores the callback; the bytes are not sent.
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback mIDeviceCallback, byte[] bytes) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

}
