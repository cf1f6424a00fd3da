/*
 * Adapts a vendor BLE pedometer SDK to the DeviceInfo contract. A scan fills mScanDeviceLists from
 * LeScanCallback and reports it when the scan period ends. connectDevice builds the SDK objects in
 * initConnect and asks for a connection; the SDK then reports numbered statuses through OnResult,
 * OnDataResult and OnServiceStatuslt, which mostly turn into mainHandler messages. The handler
 * starts polling, sends follow-up commands and reads stored records. Step and sleep listeners
 * convert records into JSON for whichever IDeviceCallback was stored last. mySQLOperate,
 * mWriteCommand and mUpdates stay null until connectDevice has run, so the handler paths that use
 * them depend on that order.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jalvovio.core.lib.bluetooth.IDeviceCallback;
import cn.jalvovio.core.lib.bluetooth.IScanCallback;
import cn.jalvovio.core.lib.bluetooth.MMBleGattCallback;
import cn.jalvovio.core.lib.bluetooth.MMBluetooth;
import cn.jalvovio.core.lib.bluetooth.log.BleLog;

import com.yc.pedometer.a.h;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.a_2;
import com.yc.pedometer.sdk.c;
import com.yc.pedometer.sdk.d;
import com.yc.pedometer.sdk.e;
import com.yc.pedometer.sdk.g;
import com.yc.pedometer.sdk.j;
import com.yc.pedometer.sdk.k;
import com.yc.pedometer.sdk.n;
import com.yc.pedometer.sdk.o;
import com.yc.pedometer.sdk.p;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is registered with the SDK in several places: as d in initSDK, as j in initConnect,
 * and through mBluetoothLeService.a(this) and mUpdates.a(this). As a result, SDK status callbacks
 * land on the methods near the end of this class.
 */
public class ZnshSdkInfo extends DeviceInfo implements d, e, g, j {
    private final String TAG = ZnshSdkInfo.class.getSimpleName();
    private Context mContext;
    private String deviceName = "";
    private String deviceMac = "";
    private int bleState = 0x00;
    private a_2 mBLEServiceOperate;
    private BluetoothLeService mBluetoothLeService;

    private c mDataProcessing;
    private IScanCallback mIScanCallback;
    private IDeviceCallback mIDeviceCallback;
    private MMBleGattCallback callback;
    /**
     * Set by connectDevice and cleared by initSDK, scanLeDevice and OnServiceStatuslt; it gates
     * the single reconnect attempt made when status 39 arrives.
     */
    private boolean isConnect;
    private p mWriteCommand;
    private o mySQLOperate;
    private com.yc.pedometer.b.a_2 mUpdates;
    private boolean mScanning;
    /**
     * At most one poll thread is kept; it is interrupted on disconnect, before a replacement
     * starts on reconnect, and in closeBluetoothGatt.
     */
    private Thread mPollThread;
    /**
     * Guards registerReceiver and unregisterReceiver, so repeated connect and close calls each act
     * once.
     */
    private boolean mReceiverRegistered;
    /**
     * The step totals below are overwritten only by a non-null record in onStepChange, so a null
     * record leaves the previous day's values in place.
     */
    private int mSteps = 0;
    private float mDistance = 0.00f;
    private int mCalories = 0;
    private int mRunSteps;
    private int mRunCalories;
    private float mRunDistance;
    private int mRunDurationTime;
    private int mWalkSteps;
    private int mWalkCalories;
    private float mWalkDistance;
    private int mWalkDurationTime;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Local handler message codes. Their numbers are separate from the SDK status numbers handled
     * in OnResult, even where the values coincide (OnResult 19 sends DISCONNECT_MSG, which is 18).
     */
    private final int UPDATE_STEP_UI_MSG = 0X00;
    private final int UPDATE_SLEEP_UI_MSG = 0X01;
    private final int UPDATE_SLEEP_HISTORY_MSG = 0X02;
    private static final int NEW_DAY_MSG = 0X03;

    private final int DISCONNECT_MSG = 18;
    private final int CONNECTED_MSG = 19;
    private final int UPDATA_REAL_RATE_MSG = 20;
    private final int RATE_SYNC_FINISH_MSG = 21;
    private final int OPEN_CHANNEL_OK_MSG = 22;
    private final int CLOSE_CHANNEL_OK_MSG = 23;
    private final int TEST_CHANNEL_OK_MSG = 24;
    private final int OFFLINE_SWIM_SYNC_OK_MSG = 25;
    private final int UPDATA_REAL_BLOOD_PRESSURE_MSG = 29;
    private final int OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG = 30;
    private final int SERVER_CALL_BACK_OK_MSG = 31;

    /**
     * Converted with p.b and written through mWriteCommand when the channel-open result (datatype
     * 32) arrives.
     */
    private final String testKey1 = "00a4040008A000000333010101000003330101010000333010101000033301010100003330101010000033301010100333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100a4040008A0000003330101010000033301010100003330101010000333010101000033301010100000333010101003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101";

    /**
     * SDK callbacks are translated into messages here, so the follow-up work runs on this
     * handler's thread rather than on the thread that delivered the callback.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_STEP_UI_MSG:
                    break;
                // Sent only by JudgeNewDayWhenResume, which runs at the end of initConnect after
                // mySQLOperate is assigned, so the three calls have a target.
                case NEW_DAY_MSG:
                    mySQLOperate.a();
                    mySQLOperate.e();
                    mySQLOperate.d();
                    break;

                case UPDATE_SLEEP_UI_MSG:
                    querySleepInfo();
                    Log.d("getSleepInfo", "UPDATE_SLEEP_UI_MSG");
                    break;
                case UPDATE_SLEEP_HISTORY_MSG:
                    getSleepHistoryData();
                    break;

                // Comes from OnResult status 19. The poll thread is stopped before the failure is
                // reported to the callback stored by connectDevice.
                case DISCONNECT_MSG:
                    BleLog.i(TAG, "disconnect or connect falie", 0);
                    if (mPollThread != null) mPollThread.interrupt();
                    callback.onConnectFailure(null);
                    break;
                // Comes from OnResult status 20. The service receives mainHandler, and any earlier
                // poll thread is interrupted before a new one is created, so only one thread
                // polls.
                case CONNECTED_MSG:
                    mBluetoothLeService.a(mainHandler);
                    // poll the service once a second while connected
                    if (mPollThread != null) mPollThread.interrupt();
                    mPollThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The loop ends either when the interrupted flag is seen between ticks
                            // or when interrupt() hits during sleep; since the thread spends most
                            // of its time sleeping, the catch branch is the usual exit.
                            while (!Thread.interrupted()) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }
                                // The field is read fresh every second, so a null service skips
                                // that tick instead of ending the loop.
                                if (mBluetoothLeService != null) {
                                    mBluetoothLeService.c();
                                }
                            }
                        }
                    });
                    mPollThread.start();
                    break;
                // Comes from status 23. The a(0) value is the same string JudgeNewDayWhenResume
                // stores as last_day_calendar, and here it is used as the lookup key for
                // UpdateUpdataRateMainUI.
                case RATE_SYNC_FINISH_MSG:
                    String currentDate = com.yc.pedometer.c.a_2.a(0);
                    UpdateUpdataRateMainUI(currentDate);
                    BleLog.i(TAG, "Rate sync finish");

                    break;
                // Comes from OnServerCallback whatever status it reported. The stored local
                // version name (default "0") is passed to mUpdates.b, and the returned status is
                // only logged. This also replaces the shared sp field.
                case SERVER_CALL_BACK_OK_MSG:
                    if (mDialogServerRunnable != null) {
                        mainHandler.removeCallbacks(mDialogServerRunnable);
                    }
                    sp = mContext.getSharedPreferences(com.yc.pedometer.c.d.a,
                            Activity.MODE_PRIVATE);
                    String img_local_version_name = sp.getString(
                            "img_local_version_name", "0");
                    int VersionStatus = mUpdates.b(img_local_version_name);
                    Log.d(TAG, "\u56fa\u4ef6\u5347\u7ea7 VersionStatus ="
                            + VersionStatus);

                    break;
                // Comes from OnDataResult datatype 32. TEST_CHANNEL_OK_MSG comes from 34 and
                // CLOSE_CHANNEL_OK_MSG from 33.
                case OPEN_CHANNEL_OK_MSG:
                    mWriteCommand.b(p.b(testKey1));
                    break;
                case CLOSE_CHANNEL_OK_MSG:

                    break;
                case TEST_CHANNEL_OK_MSG:
                    mWriteCommand.t();
                    break;
                case OFFLINE_SWIM_SYNC_OK_MSG:
                    break;
                case UPDATA_REAL_BLOOD_PRESSURE_MSG:
                    break;
                case OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG:
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Delegates with a null MMBluetooth, which is passed straight to the base constructor.
     */
    public ZnshSdkInfo(Context context) {
        this(context, null);
    }

    /**
     * Field initializers run after super() returns, so deviceName and deviceMac are "" here. The
     * overridden setters push those empty values into the base class as well before initSDK runs.
     */
    public ZnshSdkInfo(Context context, MMBluetooth mMBluetooth) {
        super(context, mMBluetooth);
        this.mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        initSDK();
    }

    /**
     * Resets the connect flag and opens the shared preferences editor that JudgeNewDayWhenResume
     * writes through later. It then obtains the operator with a_2.a, calls a() and registers this
     * instance as d. Nothing here depends on a device address.
     */
    public void initSDK() {
        isConnect = false;
        sp = mContext.getSharedPreferences(com.yc.pedometer.c.d.a, Activity.MODE_PRIVATE);
        editor = sp.edit();
        mBLEServiceOperate = a_2.a(mContext);
        mBLEServiceOperate.a();
        mBLEServiceOperate.a((d) this);
    }

    /**
     * Runs on every connectDevice call. mySQLOperate is assigned first because
     * JudgeNewDayWhenResume, called last, may post NEW_DAY_MSG or query it directly.
     */
    private void initConnect() {
        mySQLOperate = o.a(mContext);
        mBLEServiceOperate.a((j) this);
        // e() can return null here. In that case OnServiceStatuslt fetches the service and
        // registers this listener when status 39 arrives.
        mBluetoothLeService = mBLEServiceOperate.e();
        if (mBluetoothLeService != null)
            mBluetoothLeService.a(this);
        mRegisterReceiver();
        mWriteCommand = p.a(mContext);
        mUpdates = com.yc.pedometer.b.a_2.a(mContext);
        mUpdates.a(mainHandler);
        mUpdates.a();
        mUpdates.a(this);
        BleLog.d(TAG, "initSdk   mUpdates  =" + mUpdates);
        mDataProcessing = c.a(mContext);
        // Step records reach mOnStepChangeListener directly. Sleep changes only post
        // UPDATE_SLEEP_UI_MSG, so querySleepInfo runs on the handler thread.
        mDataProcessing.a(mOnStepChangeListener);
        mDataProcessing.a(mOnSleepChangeListener);

        JudgeNewDayWhenResume();
    }

    /**
     * The early return keeps repeated connectDevice calls from registering the same receiver
     * twice; closeBluetoothGatt clears the flag so a later connect registers again.
     */
    private void mRegisterReceiver() {
        if (mReceiverRegistered) return;
        IntentFilter filter = new IntentFilter();
        filter.addAction(com.yc.pedometer.c.d.ab);
        filter.addAction(com.yc.pedometer.c.d.ac);
        mContext.registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }


    /**
     * Tracks the last seen day-of-year and date string in the SDK preferences file, and decides
     * between a regular rollover, a gap of skipped days, or no change. The local sp shadows the
     * field, but both refer to the same preferences file.
     */
    private void JudgeNewDayWhenResume() {

        SharedPreferences sp = mContext.getSharedPreferences(com.yc.pedometer.c.d.a, Activity.MODE_PRIVATE);
        Boolean first_open_apk = sp.getBoolean("first_open_apk", true);
        // The flag is read before it is cleared, so only the first call on a fresh preferences
        // file takes the initialization branch; every later call goes to the comparison.
        editor.putBoolean("first_open_apk", false);
        editor.commit();

        int lastDay = sp.getInt("last_day_number", 0);
        String lastDayCalendar = sp.getString("last_day_calendar", "20101201");
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String TodayCalendar = com.yc.pedometer.c.a_2.a(0);
        // On first use the current day is recorded and no rollover work is done.
        if (first_open_apk) {
            editor = sp.edit();
            editor.putInt("last_day_number", currentDay);
            editor.putString("last_day_calendar", TodayCalendar);
            editor.commit();
        } else {
            // Only the day-of-year numbers are compared; the stored date string is used just as an
            // argument in the skipped-day branch.
            if (currentDay != lastDay) {
                // consecutive day (or new year): regular day rollover, otherwise days were skipped
                if (lastDay + 1 == currentDay || currentDay == 1) {
                    mainHandler.sendEmptyMessage(NEW_DAY_MSG);
                } else {
                    // Skipped-day path: a() receives the last recorded date and g() the current
                    // one, then the three hourly step counters in preferences are reset to 0.
                    mySQLOperate.a(lastDayCalendar);
                    mySQLOperate.g(com.yc.pedometer.c.a_2.a(0));
                    editor.putInt("unfinish_hour_step", 0);
                    editor.putInt("unfinish_hour_value", 0);
                    editor.putInt("last_hour_step", 0);
                    editor.commit();
                }
                // Both branches record today, so the next call within the same day falls through
                // to the currentDay == lastDay log.
                editor.putInt("last_day_number", currentDay);
                editor.putString("last_day_calendar", TodayCalendar);
                editor.commit();

            } else {
                Log.d("b1offline", "currentDay == lastDay");
            }
        }
    }

    /**
     * Reads today's record through g(a(0)) and treats a() and b() as deep and light minutes and
     * g() as total minutes. It splits each into hours plus remainder, then reports seconds as
     * JSON.
     */
    private void querySleepInfo() {
        BleLog.d(TAG, "begin querySleepInfo =");
        h mSleepTimeInfo0 = mySQLOperate.g(com.yc.pedometer.c.a_2.a(0));
        BleLog.d(TAG, "querySleepInfo =" + mSleepTimeInfo0);

        double total_hours = 0;
        int deep_hours = 0, deep_min = 0, light_hours = 0, light_min = 0, total_count = 0;
        // When no record exists, every figure stays 0 and a zero-valued sleep payload is still
        // sent.
        if (mSleepTimeInfo0 != null) {
            int deep_minutes = mSleepTimeInfo0.a();
            int light_minutes = mSleepTimeInfo0.b();
            total_count = mSleepTimeInfo0.d();
            int total_minutes = mSleepTimeInfo0.g();

            int[] colorArray = mSleepTimeInfo0.i();
            int[] timeArray = mSleepTimeInfo0.h();
            int[] timePointArray = mSleepTimeInfo0.j();
            Log.d("getSleepInfo", "Calendar=" + com.yc.pedometer.c.a_2.a(0) + ",timeArray =" + timeArray + ",timeArray.length =" + timeArray.length +
                    ",colorArray =" + colorArray + ",colorArray.length =" + colorArray.length +
                    ",timePointArray =" + timePointArray + ",timePointArray.length =" + timePointArray.length);


            // Float division then widening to double: 240 total minutes gives 4.0, and 250 gives
            // about 4.1667 hours.
            total_hours = total_minutes / 60.0f;
            DecimalFormat decimalFormat = new DecimalFormat("0.0");

            // Example: 95 deep minutes gives deep_hours 1 and deep_min 35.
            deep_hours = deep_minutes / 60;
            deep_min = deep_minutes - deep_hours * 60;


            light_hours = light_minutes / 60;
            light_min = light_minutes - light_hours * 60;

            String total_hour_str = decimalFormat.format(total_hours);
            // total_hour_str is only logged, so this substitution affects log output alone.
            if (total_hour_str.equals("0.0")) {
                total_hour_str = "0";
            }
            BleLog.d(TAG, "total_hour_str =" + total_hour_str);
            BleLog.d(TAG, "deep_hour =" + deep_hours + " " + deep_min + " ");
            BleLog.d(TAG, "light_hour =" + light_hours + " " + light_min + " ");
            BleLog.d(TAG, "total_hour_str =" + total_count);

        } else {
            BleLog.d(TAG, "sleepTimeInfo =" + mSleepTimeInfo0);
        }

        JSONObject jsonBusiData = new JSONObject();
        try {
            // deviceType 2 marks the sleep payload; onStepChange uses 1 for steps.
            jsonBusiData.put("deviceType", 2);
            // Hours and minutes are multiplied back into seconds: 1 h 35 min gives 3600 + 2100 =
            // 5700, which equals 95 * 60.
            jsonBusiData.put("deepSleep", deep_hours * 60  * 60 + deep_min * 60);
            jsonBusiData.put("lightSleep", light_hours * 3600+ light_min * 60);
            // Example: 95 deep plus 130 light minutes gives 5700 + 7800 = 13500 seconds of
            // effective sleep.
            long effectDuration = light_hours * 3600 + light_min * 60+deep_hours * 60  * 60 + deep_min * 60;
            jsonBusiData.put("effectDuration", effectDuration);
            // duration and takeOff are doubles derived from the float hours: 240 total minutes
            // gives 14400.0, and with the example above takeOff is 900.0.
            jsonBusiData.put("duration", total_hours*3600);
            jsonBusiData.put("takeOff", total_hours*3600 - effectDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // mIDeviceCallback is set only by the read, write, notify and service overrides; until one
        // of them is called, the payload is dropped.
        if (mIDeviceCallback != null) {
            mIDeviceCallback.onParseCallback(0, jsonBusiData.toString(), true);
        }
    }

    /**
     * Copies every figure into the member fields before building the JSON. A null record therefore
     * re-sends the last known step, calorie and distance values with an empty date string.
     */
    private n mOnStepChangeListener = new n() {
        @Override
        public void onStepChange(com.yc.pedometer.a.k StepOneDayAllInfo) {
            BleLog.d(TAG, "mOnStepChangeListener StepOneDayAllInfo =" + StepOneDayAllInfo);
            String mCalendar = "";
            if (StepOneDayAllInfo != null) {
                mSteps = StepOneDayAllInfo.b();
                mDistance = StepOneDayAllInfo.d();
                mCalories = StepOneDayAllInfo.c();
                mRunSteps = StepOneDayAllInfo.e();
                mRunCalories = StepOneDayAllInfo.f();
                mRunDistance = StepOneDayAllInfo.g();
                mRunDurationTime = StepOneDayAllInfo.h();
                mWalkSteps = StepOneDayAllInfo.i();
                mWalkCalories = StepOneDayAllInfo.j();
                mWalkDistance = StepOneDayAllInfo.k();
                mWalkDurationTime = StepOneDayAllInfo.l();
                mCalendar = StepOneDayAllInfo.a();
            }
            Log.d("onStepHandler", "mSteps =" + mSteps + ",mDistance =" + mDistance + ",mCalories =" + mCalories +
                    ",mRunSteps =" + mRunSteps + ",mRunCalories =" + mRunCalories + ",mRunDistance =" + mRunDistance + ",mRunDurationTime =" + mRunDurationTime +
                    ",mWalkSteps =" + mWalkSteps + ",mWalkCalories =" + mWalkCalories + ",mWalkDistance =" + mWalkDistance + ",mWalkDurationTime =" + mWalkDurationTime +
                    ",date =" + mCalendar);
            JSONObject jsonBusiData = new JSONObject();
            try {
                jsonBusiData.put("deviceType", 1);
                jsonBusiData.put("step", mSteps);
                jsonBusiData.put("calorie", mCalories);
                jsonBusiData.put("dist", mDistance);
                // startMinutes carries the record's a() string unchanged; no minute value is
                // computed from it.
                jsonBusiData.put("startMinutes", mCalendar);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            BleLog.d(TAG, "mIDeviceCallback  =" + String.valueOf(mIDeviceCallback));

            if (mIDeviceCallback != null) {
                mIDeviceCallback.onParseCallback(0, jsonBusiData.toString(), true);
            }



        }
    };

    /**
     * Only posts a message, so the database read in querySleepInfo happens on the handler thread
     * instead of the SDK callback thread.
     */
    private k mOnSleepChangeListener = new k() {
        @Override
        public void onSleepChange() {
            mainHandler.sendEmptyMessage(UPDATE_SLEEP_UI_MSG);
        }
    };

    /**
     * Looks up the record for the given date through a fresh o.a(mContext) lookup and logs its
     * four values; nothing is returned or forwarded.
     */
    private void UpdateUpdataRateMainUI(String date) {

        com.yc.pedometer.a.d mSwimInfo = o.a(mContext).k(date);
        if (mSwimInfo != null) {
            int swimTime = mSwimInfo.f();
            int lowValue = mSwimInfo.c();
            int avgValue = mSwimInfo.d();
            int heightValue = mSwimInfo.e();
            BleLog.e(TAG, "===mSwimInfo.getSwimTime()====" + swimTime);
            BleLog.e(TAG, "===mSwimInfo.averageValue()====" + avgValue);
            BleLog.e(TAG, "===mSwimInfo.highestValue()====" + heightValue);
            BleLog.e(TAG, "===mSwimInfo.lowestValue()====" + lowValue);
        }
    }

    /**
     * Formats the current time as yyyyMMdd using the default time zone and locale.
     */
    private String getDate() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String dateStr = dateFormat.format(date);
        BleLog.e(TAG, "\u683c\u5f0f\u5316\u540e\u7684\u65e5\u671f\uff1a" + dateStr);
        return dateStr;
    }

    /**
     * With enable true, a stop runnable is queued before scanning begins; after scanPeriod
     * milliseconds it stops the operator and reports whatever LeScanCallback has collected. With
     * false, scanning stops at once and no result is reported.
     */
    private void scanLeDevice(final boolean enable, long scanPeriod) {
        // Clearing the flag here also disables the pending reconnect that OnServiceStatuslt would
        // make on status 39.
        isConnect = false;
        if (enable) {
            // stop scanning after the given period and report the devices found
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBLEServiceOperate.d();
                    if (mIScanCallback != null) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            }, scanPeriod);
            mScanning = true;
            mBLEServiceOperate.c();
        } else {
            mScanning = false;
            mBLEServiceOperate.d();
        }
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback scanCallback) {
        BleLog.e(TAG, "connextDevice deviceMac====" + deviceMac);
        this.callback = callback;
        mIScanCallback = scanCallback;
        isConnect = true;
        initConnect();
        boolean isConnect = mBLEServiceOperate.a(deviceMac);
        BleLog.e(TAG, "===isConnect====" + isConnect);
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback callback,
                                          byte[] resultDataValue) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback callback,
                                      byte[] resultDataValue) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    public void onServicesDiscovered(IDeviceCallback callback) {
        this.mIDeviceCallback = callback;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void scanBluetooth(IScanCallback scanCallback, long timeout) {
        mIScanCallback = scanCallback;
        mScanDeviceLists.clear();
        scanLeDevice(true, timeout);
    }

    @Override
    public void stopScanBluetooth() {
        bleState = 0x00;
        BleLog.e(TAG, "stopScanBluetooth 1 ");
    }

    @Override
    public void LeScanCallback(final BluetoothDevice bluetoothDevice,
                               final int i) {
        BleLog.e(TAG, "bluetoothDevice ================== "
                + bluetoothDevice.getName());
        new Thread(new Runnable() {
            @Override
            public void run() {

                if ((bluetoothDevice != null && bluetoothDevice.getName() != null)
                        && (bluetoothDevice.getName().contains("M6")
                        || bluetoothDevice.getName().contains("MH28B"))) {

                    String device_name = bluetoothDevice.getName();
                    String device_address = bluetoothDevice.getAddress();
                    HashMap<String, Object> temp = new HashMap<String, Object>();
                    // The device object itself is not stored; consumers get only the name and mac
                    // strings.
                    temp.put("device", null);
                    temp.put("name", device_name);
                    temp.put("mac", device_address);
                    if (!mScanDeviceLists.containsKey(device_name + ":" + device_address)) {
                        mScanDeviceLists.put(device_name + ":" + device_address, temp);
                    }
                }
            }
        }).start();
    }

    @Override
    public String parse(int UUID, String data) {
        return null;
    }

    /**
     * The base class is closed first, then f is called on the SDK operator, polling stops and the
     * receiver is unregistered.
     */
    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        mBLEServiceOperate.f();
        if (mPollThread != null) mPollThread.interrupt();
        // Clearing the flag allows close to be called more than once and lets a later initConnect
        // register the receiver again.
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    /**
     * Required by the implemented SDK callback interfaces; these three have empty bodies.
     */
    @Override
    public void onIbeaconWriteCallback(boolean result, int rssi, int address, String macAddress) {

    }

    @Override
    public void onControlDialCallback(boolean result, int rssi, int address) {

    }

    @Override
    public void onQueryDialModeCallback(boolean result, int rssi, int address, int mode) {

    }

    private Runnable mDialogServerRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(mDialogServerRunnable);
        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Override
    public void OnDataResult(boolean isMeasureFinished, int datatype, byte[] data) {
        Log.d(TAG, "OnDataResult =" + datatype);
        if (data != null && data.length > 0) {
            StringBuilder sb = new StringBuilder(data.length);
            for (byte byteChar : data) {
                sb.append(String.format("%02X", byteChar));
            }
            Log.d(TAG, "BLE---->APK data =" + sb.toString());
        }
        if (datatype == 32) {
            mainHandler.sendEmptyMessage(OPEN_CHANNEL_OK_MSG);
        } else if (datatype == 33) {
            mainHandler.sendEmptyMessage(CLOSE_CHANNEL_OK_MSG);
        } else if (datatype == 34) {
            mainHandler.sendEmptyMessage(TEST_CHANNEL_OK_MSG);
        }

    }

    @Override
    public void OnResult(boolean isMeasureFinished, int datatype) {
        BleLog.e(TAG, "result=" + isMeasureFinished + ",status=" + datatype);
        switch (datatype) {
            case 2:
                BleLog.e(TAG, "OFFLINE_STEP_SYNC_OK=" + isMeasureFinished + ",status=" + datatype);
                // After status 2, c() is written 20 ms later on the handler thread.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCommand.c();
                    }
                }, 20);
                break;
            case 5:
                BleLog.e(TAG, "OFFLINE_SLEEP_SYNC_OK=" + isMeasureFinished + ",status=" + datatype);
                // After status 5, the sleep history read is deferred by 20 ms.
                mainHandler.sendEmptyMessageDelayed(UPDATE_SLEEP_HISTORY_MSG, 20);
                break;
            case 6:
                BleLog.e(TAG, "SYNC_TIME_OK=" + isMeasureFinished + ",status=" + datatype);
                if (callback != null) {
                    // The connect callback is told 0x03 before the user profile is written 20 ms
                    // later.
                    callback.onServicesDiscovered(null, 0x03);
                }
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setUserInfo();
                    }
                }, 20);
                break;
            case 8:
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCommand.b();
                    }
                }, 20);
                break;
            case 19:
                mainHandler.sendEmptyMessage(DISCONNECT_MSG);
                break;
            case 20:
                // Success is reported first. CONNECTED_MSG is queued next, so the poll thread
                // exists before C() is written 600 ms later.
                if (callback != null) {
                    callback.onConnectSuccess(null, 0x02);
                }
                mainHandler.sendEmptyMessage(CONNECTED_MSG);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCommand.C();
                    }
                }, 600);
                break;
            case 21:
                Log.d(TAG, "\u6447\u4e00\u6447\u62cd\u7167");
                break;
            case 23:
                mainHandler.sendEmptyMessage(RATE_SYNC_FINISH_MSG);
                break;
            case 36:
                // Statuses 36 and 37 each answer immediately with d(), using arguments 1 and 5.
                mWriteCommand.d(1);
                break;
            case 37:
                mWriteCommand.d(5);
                break;
            case 40:
                Log.d(TAG, "\u6ca1\u8bbe\u7f6e\u8fc7\u5bc6\u7801\uff0c\u8bf7\u8bbe\u7f6e4\u4f4d\u6570\u5b57\u5bc6\u7801");
                break;
            case 41:
                Log.d(TAG, "\u5df2\u8bbe\u7f6e\u8fc7\u5bc6\u7801\uff0c\u8bf7\u8f93\u5165\u5df2\u8bbe\u7f6e\u76844\u4f4d\u6570\u5b57\u5bc6\u7801");
                break;
            case 42:
                Log.d(TAG, "\u9a8c\u8bc1\u6210\u529f\u6216\u8005\u8bbe\u7f6e\u5bc6\u7801\u6210\u529f");
                break;
            case 43:
                Log.d(TAG, "\u9a8c\u8bc1\u5931\u8d25\u6216\u8005\u8bbe\u7f6e\u5bc6\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u8f93\u51654\u4f4d\u6570\u5b57\u5bc6\u7801\uff0c\u5982\u679c\u5df2\u8bbe\u7f6e\u8fc7\u5bc6\u7801\uff0c\u8bf7\u8f93\u5165\u5df2\u8bbe\u7f6e\u7684\u5bc6\u7801");
                break;
            case 44:
                Log.d(TAG, "\u6e38\u6cf3\u6570\u636e\u540c\u6b65\u4e2d");
                break;
            case 45:
                Log.d(TAG, "\u6e38\u6cf3\u6570\u636e\u540c\u6b65\u5b8c\u6210");
                mainHandler.sendEmptyMessage(OFFLINE_SWIM_SYNC_OK_MSG);
                break;
            case 46:
                Log.d(TAG, "\u8840\u538b\u6570\u636e\u540c\u6b65\u4e2d");
                break;
            case 47:
                Log.d(TAG, "\u8840\u538b\u6570\u636e\u540c\u6b65\u5b8c\u6210");
                mainHandler.sendEmptyMessage(OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG);
                break;
            case 52:
                Log.d(TAG, "\u97f3\u4e50\u64ad\u653e/\u6682\u505c");
                break;
            case 53:
                Log.d(TAG, "\u97f3\u4e50\u4e0b\u4e00\u9996");
                break;
            case 54:
                Log.d(TAG, "\u97f3\u4e50\u4e0a\u4e00\u9996");
                break;
            case 55:
                Log.d(TAG, "\u8df3\u7ef3\u6570\u636e\u540c\u6b65\u4e2d");
                break;
            case 56:
                Log.d(TAG, "\u8df3\u7ef3\u6570\u636e\u540c\u6b65\u5b8c\u6210");
                break;
            case 57:
                Log.d(TAG, "\u6253\u5f00\u76f8\u673aok");
                break;
            case 58:
                Log.d(TAG, "\u5173\u95ed\u76f8\u673aok");
                break;
            default:
                break;
        }

    }

    @Override
    public void OnServerCallback(int isSuccess) {
        Log.d(TAG, "\u670d\u52a1\u5668\u56de\u8c03 OnServerCallback status =" + isSuccess);
        mainHandler.sendEmptyMessage(SERVER_CALL_BACK_OK_MSG);
    }

    @Override
    public void onCharacteristicWriteCallback(int callbackID) {
        Log.d(TAG, "Write System callback status = " + callbackID);
    }

    @Override
    public void OnServiceStatuslt(int status) {
        BleLog.e(TAG, "=====status=========== " + status);
        if (status == 39 && isConnect) {
            if (mBluetoothLeService == null) {
                mBluetoothLeService = mBLEServiceOperate.e();
                mBluetoothLeService.a(this);
            }
            mBLEServiceOperate.a(deviceMac);
            isConnect = false;
        }
    }

    @Override
    public void setDevice(String name, String mac) {
        super.setDevice(name, mac);
        BleLog.e(TAG, "deviceName   " + name);
        BleLog.e(TAG, "deviceMac  " + mac);
        setDeviceName(name);
        setDeviceMac(mac);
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

    public void setUserInfo() {
        // Height and weight come from the base class personBean; the remaining five arguments are
        // fixed values. It runs 20 ms after status 6.
        mWriteCommand.a(personBean.getHeight(), personBean.getWeight(), 5, 10000, true, true, 150);
    }

    private void getSleepHistoryData() {

        h mSleepTimeInfo1 = mySQLOperate.g("20170731");
        h mSleepTimeInfo2 = mySQLOperate.g("20170730");
        h mSleepTimeInfo3 = mySQLOperate.g("20170728");

        BleLog.d(TAG, "sleepTimeInfo1 =" + mSleepTimeInfo1);
        BleLog.d(TAG, "sleepTimeInfo2 =" + mSleepTimeInfo2);
        BleLog.d(TAG, "sleepTimeInfo3 =" + mSleepTimeInfo3);

        int deep_hours = 0, deep_min = 0, light_hours = 0, light_min = 0, total_count = 0;
        if (mSleepTimeInfo1 != null) {
            int deep_minutes = mSleepTimeInfo1.a();
            int light_minutes = mSleepTimeInfo1.b();
            total_count = mSleepTimeInfo1.d();
            int total_minutes = mSleepTimeInfo1.g();

            int[] colorArray = mSleepTimeInfo1.i();
            int[] timeArray = mSleepTimeInfo1.h();
            int[] timePointArray = mSleepTimeInfo1.j();
            BleLog.d(TAG, "Calendar1=20170730,timeArray =" + timeArray + ",timeArray.length =" + timeArray.length +
                    ",colorArray =" + colorArray + ",colorArray.length =" + colorArray.length +
                    ",timePointArray =" + timePointArray + ",timePointArray.length =" + timePointArray.length);


            // Float division then widening, as in querySleepInfo: 90 minutes gives 1.5.
            double total_hours_double = total_minutes / 60.0f;
            DecimalFormat decimalFormat = new DecimalFormat("0.0");

            deep_hours = deep_minutes / 60;
            deep_min = deep_minutes - deep_hours * 60;


            light_hours = light_minutes / 60;
            light_min = light_minutes - light_hours * 60;

            String total_hour_str = decimalFormat.format(total_hours_double);
            if (total_hour_str.equals("0.0")) {
                total_hour_str = "0";
            }
            BleLog.d(TAG, "total_hour_str1 =" + total_hour_str);
            BleLog.d(TAG, "deep_hour1 =" + deep_hours + " " + deep_min + " ");
            BleLog.d(TAG, "light_hour1 =" + light_hours + " " + light_min + " ");
            BleLog.d(TAG, "total_hour_str1 =" + total_count);

        } else {
            BleLog.d(TAG, "sleepTimeInfo1 =" + mSleepTimeInfo1);
        }
    }
}
