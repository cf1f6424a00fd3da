/*
 * Adapts a vendor pedometer SDK to the DeviceInfo contract. Construction sets up preferences and
 * the service object and registers this instance as a listener. scanBluetooth then fills
 * mScanDeviceLists with name-matched devices until a timeout, and connectDevice wires the
 * remaining listeners before connecting by MAC. SDK callbacks (OnResult, OnDataResult,
 * OnServerCallback, OnServiceStatuslt) mostly post codes to mainHandler, which runs the follow-up
 * work on its own thread. Step and sleep updates become JSON strings for the IDeviceCallback last
 * supplied through any characteristic or descriptor method. closeBluetoothGatt stops the
 * per-connection poll thread and unregisters the receiver.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
 * Implements four SDK listener interfaces, registered at different moments. d is registered in
 * initSDK; j and the instance passed to mBluetoothLeService.a and mUpdates.a are registered in
 * initConnect. Callbacks for the later registrations therefore only arrive once connectDevice has
 * run.
 */
public class TTSHSdkInfo1 extends DeviceInfo implements d, e, g, j {

    private final String TAG = TTSHSdkInfo1.class.getSimpleName();
    /**
     * Converted with p.b and passed to mWriteCommand.b when OPEN_CHANNEL_OK_MSG is handled, that
     * is, after OnDataResult reports status 32.
     */
    private final String testKey1 = "00a4040008A000000333010101000003330101010000333010101000033301010100003330101010000033301010100333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100a4040008A0000003330101010000033301010100003330101010000333010101000033301010100000333010101003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101";
    /**
     * JudgeNewDayWhenResume sends the literal 3 rather than this constant, so the two must keep
     * the same value.
     */
    private static final int NEW_DAY_MSG = 3;
    private Context mContext;
    private o mySQLOperate;

    /**
     * Used as a substring filter in LeScanCallback, so the default "M6" keeps only devices whose
     * advertised name contains "M6" until setDeviceName replaces it.
     */
    private String deviceName = "M6";
    private String deviceMac = "";

    /**
     * Written only by stopScanBluetooth, which resets it to 0.
     */
    private int bleState = 0;
    /**
     * Latest daily totals from the step listener. They keep their old values when a null snapshot
     * arrives, so the next JSON repeats the previous figures.
     */
    private int mSteps = 0;
    private float mDistance = 0;
    private int mCalories = 0;


    /**
     * Run and walk breakdowns are filled by the step listener but only written to the log, not to
     * the JSON.
     */
    private int mRunSteps;
    private int mRunCalories;
    private float mRunDistance;
    private int mRunDurationTime;
    private int mWalkSteps;
    private int mWalkCalories;
    private float mWalkDistance;
    private int mWalkDurationTime;

    /**
     * Set true by connectDevice and read by OnServiceStatuslt, which retries the connect once for
     * status 39 and then clears it. initSDK and scanLeDevice also clear it.
     */
    private boolean isConnect = false;
    /**
     * One polling thread per connection; each CONNECTED_MSG interrupts the old thread before
     * starting a new one, so at most one poll loop runs.
     */
    private Thread mPollThread;
    /**
     * Keeps registerReceiver and unregisterReceiver paired across repeated connectDevice and
     * closeBluetoothGatt calls. Unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean mReceiverRegistered = false;

    private MMBleGattCallback callback;
    private IScanCallback mIScanCallback;
    private IDeviceCallback mIDeviceCallback;

    private a_2 mBLEServiceOperate;
    private BluetoothLeService mBluetoothLeService;
    private boolean mScanning;
    private c mDataProcessing;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;


    /**
     * Values for msg.what on mainHandler. They are separate from the SDK status numbers in
     * OnResult; for example, status 19 produces DISCONNECT_MSG (18), while CONNECTED_MSG is 19.
     */
    private final int UPDATE_SLEEP_UI_MSG = 1;
    private final int UPDATE_SLEEP_HISTORY_MSG = 2;
    private final int DISCONNECT_MSG = 18;
    private final int CONNECTED_MSG = 19;
    private final int RATE_SYNC_FINISH_MSG = 21;
    private final int OPEN_CHANNEL_OK_MSG = 22;
    private final int CLOSE_CHANNEL_OK_MSG = 23;
    private final int TEST_CHANNEL_OK_MSG = 24;

    private final int OFFLINE_SWIM_SYNC_OK_MSG = 25;
    private final int OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG = 30;

    private final int SERVER_CALL_BACK_OK_MSG = 31;
    private com.yc.pedometer.b.a_2 mUpdates;

    private p mWriteCommand;

    /**
     * Built without a Looper argument, the Handler binds to the looper of the thread that
     * constructs this object. Construction must therefore happen on a looper thread, and every
     * handled message runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case UPDATE_SLEEP_UI_MSG:
                    querySleepInfo();
                    Log.d("getSleepInfo", "UPDATE_SLEEP_UI_MSG");
                    break;
                case UPDATE_SLEEP_HISTORY_MSG:
                    getSleepHistoryData();
                    break;
                // Runs a, e and d on mySQLOperate in that order. mySQLOperate is only assigned in
                // initConnect, which also runs the only sender of this message.
                case NEW_DAY_MSG:
                    mySQLOperate.a();
                    mySQLOperate.e();
                    mySQLOperate.d();
                    break;
                // Stops the poll loop first so it does not keep calling the service after the
                // connection is reported as failed.
                case DISCONNECT_MSG:
                    BleLog.i(TAG, "disconnect or connect falie", 0);
                    if (mPollThread != null) mPollThread.interrupt();
                    callback.onConnectFailure(null);
                    break;
                // Hands mainHandler to the service, then replaces the poll thread. The new thread
                // calls mBluetoothLeService.c() about once per second until it is interrupted.
                case CONNECTED_MSG:
                    mBluetoothLeService.a(mainHandler);
                    if (mPollThread != null) mPollThread.interrupt();
                    mPollThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The loop exits in two ways: the flag is seen at the loop head, or
                            // sleep throws. Throwing clears the flag, so the return is what
                            // actually ends the thread in that case.
                            while (!Thread.interrupted()) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                    return;
                                }

                                // mBluetoothLeService can be replaced or still be null when
                                // OnServiceStatuslt fills it later, hence the check on every tick.
                                if (mBluetoothLeService != null) mBluetoothLeService.c();
                            }

                        }
                    });
                    mPollThread.start();

                    break;
                case RATE_SYNC_FINISH_MSG:
                    BleLog.i(TAG, "Rate sync finish");
                    break;
                // Triggered by OnDataResult status 32.
                case OPEN_CHANNEL_OK_MSG:
                    mWriteCommand.b(p.b(testKey1));


                    break;

                // Triggered by OnDataResult status 34.
                case TEST_CHANNEL_OK_MSG:
                    mWriteCommand.t();
                    break;
                // Cancels any pending mDialogServerRunnable. It then reads the stored local image
                // version, defaulting to "0" when none is saved, and passes it to mUpdates.b; the
                // returned status is only logged. mUpdates exists only after initConnect.
                case SERVER_CALL_BACK_OK_MSG:
                    if (mDialogServerRunnable != null)
                        mainHandler.removeCallbacks(mDialogServerRunnable);
                    sp = mContext.getSharedPreferences(com.yc.pedometer.c.d.a, Context.MODE_PRIVATE);

                    String img_local_version_name = sp.getString("img_local_version_name", "0");
                    // 检查固件版本状态
                    int VersionStatus = mUpdates.b(img_local_version_name);
                    Log.d(TAG, "固件升级 VersionStatus =" + VersionStatus);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Compares today's DAY_OF_YEAR with the stored one. Last 120 and today 121 is a consecutive
     * day, so NEW_DAY_MSG is sent. Last 365 and today 1 also counts because of the currentDay == 1
     * test. Last 120 and today 125 is a gap: mySQLOperate.a gets the stored date string, g gets
     * today's, and the three hour counters are zeroed. Either way today's number and date string
     * are stored. A matching day only logs.
     */
    private void JudgeNewDayWhenResume() {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(com.yc.pedometer.c.d.a, Context.MODE_PRIVATE);
        // The flag is read before being overwritten with false, so only the very first call takes
        // the firstOpen branch. editor comes from initSDK and targets the same preferences file
        // name, so its writes land in this file.
        boolean firstOpen = sharedPreferences.getBoolean("first_open_apk", true);
        editor.putBoolean("first_open_apk", false);
        editor.commit();
        int lastDay = sharedPreferences.getInt("last_day_number", 0);
        // "20101201" is the fallback when no date string has been stored yet.
        String lastCalendar = sharedPreferences.getString("last_day_calendar", "20101201");

        // DAY_OF_YEAR runs from 1 to 365 or 366, which is why day 1 is accepted as following the
        // previous day.
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        String currentCalendar = com.yc.pedometer.c.a_2.a(0);

        if (firstOpen) {
            editor = sharedPreferences.edit();
            editor.putInt("last_day_number", currentDay);
            editor.putString("last_day_calendar", currentCalendar);
            editor.commit();
        } else {
            if (currentDay != lastDay) {

                if ((lastDay + 1) == (currentDay) || currentDay == 1) {
                    mainHandler.sendEmptyMessage(3);
                } else {
                    mySQLOperate.a(lastCalendar);
                    mySQLOperate.g(com.yc.pedometer.c.a_2.a(0));
                    editor.putInt("unfinish_hour_step", 0);
                    editor.putInt("unfinish_hour_value", 0);
                    editor.putInt("last_hour_step", 0);
                    editor.commit();
                }
                editor.putInt("last_day_number", currentDay);
                editor.putString("last_day_calendar", currentCalendar);
                editor.commit();
            } else {
                Log.d("b1offline", "currentDay == lastDay");
            }
        }
    }

    /**
     * Formats the current time as yyyyMMdd using the default locale and time zone; for example,
     * the eighth day of March in some year Y becomes "Y0308".
     */
    private String getDate() {
        Date d = new Date();
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
        String date = sf.format(d);
        BleLog.e(TAG, "格式化后的日期：" + date);
        return date;
    }

    /**
     * Runs after OnResult status 5 via UPDATE_SLEEP_HISTORY_MSG. It queries mySQLOperate.g for
     * three fixed date strings and logs all three results, but only the first is broken down into
     * figures.
     */
    private void getSleepHistoryData() {
        String Calendar1 = "20170731";
        String Calendar2 = "20170730";
        String Calendar3 = "20170728";
        h sleepTimeInfo1 = mySQLOperate.g(Calendar1);
        h sleepTimeInfo2 = mySQLOperate.g(Calendar2);
        h sleepTimeInfo3 = mySQLOperate.g(Calendar3);
        BleLog.d(TAG, "sleepTimeInfo1 =" + sleepTimeInfo1);
        BleLog.d(TAG, "sleepTimeInfo2 =" + sleepTimeInfo2);
        BleLog.d(TAG, "sleepTimeInfo3 =" + sleepTimeInfo3);

        if (sleepTimeInfo1 != null) {
            int deep_sleep1 = sleepTimeInfo1.a();
            int light_sleep1 = sleepTimeInfo1.b();
            int total_sleep1 = sleepTimeInfo1.d();
            int offset1 = sleepTimeInfo1.g();
            int[] dataColor1 = sleepTimeInfo1.i();
            int[] dataTime1 = sleepTimeInfo1.h();
            int[] timePoint1 = sleepTimeInfo1.j();

            BleLog.d(TAG, "Calendar1=" + Calendar2 + ",timeArray =" + dataTime1 + ",timeArray.length =" + dataTime1.length
                    + ",colorArray =" + dataColor1 + ",colorArray.length =" + dataColor1.length
                    + ",timePointArray =" + timePoint1 + ",timePointArray.length =" + timePoint1.length);


            DecimalFormat format = new DecimalFormat("0.0");

            // Splits minutes into hours and remainder; for example, 135 gives 2 hours and 15
            // minutes.
            int deep_hour1 = deep_sleep1 / 60;
            int deep_min1 = deep_sleep1 - deep_hour1 * 60;

            int light_hour1 = light_sleep1 / 60;
            int light_min1 = light_sleep1 - light_hour1 * 60;

            // offset1 in minutes becomes hours to one decimal, so 450 gives "7.5". An exact "0.0"
            // is shortened to "0".
            String total_hour_str1 = format.format(offset1 / 60.0f);
            if (total_hour_str1.equals("0.0")) {
                total_hour_str1 = "0";
            }
            BleLog.d(TAG, "total_hour_str1 =" + total_hour_str1);
            BleLog.d(TAG, "deep_hour1 =" + deep_hour1 + " " + deep_min1 + " ");
            BleLog.d(TAG, "light_hour1 =" + light_hour1 + " " + light_min1 + " ");
            BleLog.d(TAG, "total_hour_str1 =" + total_sleep1);
        } else {
            BleLog.d(TAG, "sleepTimeInfo1 =" + sleepTimeInfo1);
        }

    }


    /**
     * Same as the two-argument constructor with no MMBluetooth.
     */
    public TTSHSdkInfo1(Context context) {
        this(context, null);
    }

    /**
     * The overridden setters also call super, so the defaults reach DeviceInfo as well. initSDK
     * must come after mContext is stored because it reads preferences from it.
     */
    public TTSHSdkInfo1(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);

        this.mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        initSDK();
    }

    /**
     * Clears isConnect and creates the sp and editor pair that JudgeNewDayWhenResume writes
     * through. It obtains a_2 from a_2.a(mContext), calls its a(), and registers this instance as
     * a d listener. Being public, it can be called again to redo this setup.
     */
    public void initSDK() {
        isConnect = false;
        sp = mContext.getSharedPreferences(com.yc.pedometer.c.d.a, Context.MODE_PRIVATE);
        editor = sp.edit();
        mBLEServiceOperate = a_2.a(mContext);
        mBLEServiceOperate.a();
        mBLEServiceOperate.a((d) this);
    }

    /**
     * Called from every connectDevice. mySQLOperate is set before JudgeNewDayWhenResume, which may
     * use it directly. mBluetoothLeService may come back null here; OnServiceStatuslt status 39
     * fills it in later. The receiver registration is guarded by mReceiverRegistered.
     */
    private void initConnect() {
        mySQLOperate = o.a(mContext);
        mBLEServiceOperate.a((j) this);
        mBluetoothLeService = mBLEServiceOperate.e();
        if (mBluetoothLeService != null) {
            mBluetoothLeService.a(this);
        }
        mRegisterReceiver();

        mWriteCommand = p.a(mContext);

        // 固件升级
        mUpdates = com.yc.pedometer.b.a_2.a(mContext);
        mUpdates.a(mainHandler);
        mUpdates.a();
        mUpdates.a(this);
        BleLog.d(TAG, "initSdk   mUpdates  =" + mUpdates);

        mDataProcessing = c.a(mContext);
        mDataProcessing.a(mOnStepChangeListener);
        mDataProcessing.a(mOnSleepChangeListener);

        JudgeNewDayWhenResume();
    }

    /**
     * 向设备写入用户身高、体重等设置
     */
    public void setUserInfo() {
        // Passes personBean's height and weight with the fixed arguments 5, 10000, true, true and
        // 150. Runs 20 ms after OnResult status 6, so personBean must be set by then.
        mWriteCommand.a(personBean.getHeight(), personBean.getWeight(), 5, 10000, true, true, 150);
    }


    /**
     * Its only action is to remove its own pending posts from mainHandler; SERVER_CALL_BACK_OK_MSG
     * also removes it.
     */
    private Runnable mDialogServerRunnable = new Runnable() {

        @Override
        public void run() {
            mainHandler.removeCallbacks(mDialogServerRunnable);

        }
    };

    /**
     * 注册服务监听
     */
    private void mRegisterReceiver() {
        // Returns early so repeated connectDevice calls register the receiver only once.
        if (mReceiverRegistered) return;
        IntentFilter intent = new IntentFilter();
        intent.addAction(com.yc.pedometer.c.d.ab);
        intent.addAction(com.yc.pedometer.c.d.ac);
        mContext.registerReceiver(mReceiver, intent);
        mReceiverRegistered = true;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


        }
    };

    /**
     * Builds a deviceType 2 JSON for today's date string. With deep 135, light 200 and offset 450
     * minutes: deepSleep is 2 h 15 min = 8100 s and lightSleep is 3 h 20 min = 12000 s.
     * effectDuration is then 20100, duration is 7.5 * 3600 = 27000, and takeOff is 6900. With no
     * record all figures are 0, and the JSON is still delivered.
     */
    private void querySleepInfo() {
        double total_hour1 = 0;
        h sleepTimeInfo1;
        int deep_hour1;
        int deep_sleep1_minute;
        int light_hour1;
        int light_sleep1_minute;
        String Calendar1 = com.yc.pedometer.c.a_2.a(0);
        sleepTimeInfo1 = mySQLOperate.g(Calendar1);
        BleLog.d(TAG, "querySleepInfo =" + sleepTimeInfo1);
        if (sleepTimeInfo1 != null) {
            int deep_sleep1 = sleepTimeInfo1.a();
            int light_sleep1 = sleepTimeInfo1.b();
            int total_sleep1 = sleepTimeInfo1.d();
            int offset1 = sleepTimeInfo1.g();
            int[] dataColor1 = sleepTimeInfo1.i();
            int[] dataTime1 = sleepTimeInfo1.h();
            int[] timePoint1 = sleepTimeInfo1.j();

            Log.d("getSleepInfo", "Calendar=" + com.yc.pedometer.c.a_2.a(0) + ",timeArray =" + dataTime1 + ",timeArray.length =" + dataTime1.length
                    + ",colorArray =" + dataColor1 + ",colorArray.length =" + dataColor1.length
                    + ",timePointArray =" + timePoint1 + ",timePointArray.length =" + timePoint1.length);
            total_hour1 = offset1 / 60.0f;

            DecimalFormat format = new DecimalFormat("0.0");

            deep_hour1 = deep_sleep1 / 60;
            deep_sleep1_minute = deep_sleep1 - deep_hour1 * 60;

            light_hour1 = light_sleep1 / 60;
            light_sleep1_minute = light_sleep1 - light_hour1 * 60;

            String total_hour_str1 = format.format(total_hour1);
            if (total_hour_str1.equals("0.0")) {
                total_hour_str1 = "0";
            }
            BleLog.d(TAG, "total_hour_str =" + total_hour_str1);
            BleLog.d(TAG, "deep_hour =" + deep_hour1 + " " + deep_sleep1_minute + " ");
            BleLog.d(TAG, "light_hour =" + light_hour1 + " " + light_sleep1_minute + " ");
            BleLog.d(TAG, "total_hour_str =" + total_sleep1);
        } else {
            BleLog.d(TAG, "sleepTimeInfo =" + sleepTimeInfo1);
            deep_hour1 = 0;
            deep_sleep1_minute = 0;
            light_hour1 = 0;
            light_sleep1_minute = 0;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceType", 2);
            // Hours and minutes are recombined into seconds, so the value equals the original
            // minute count times 60.
            jsonObject.put("deepSleep", deep_hour1 * 60 * 60 + deep_sleep1_minute * 60);
            jsonObject.put("lightSleep", light_hour1 * 60 * 60 + light_sleep1_minute * 60);
            // Summed in int arithmetic and only then widened to long. duration and takeOff are
            // doubles because total_hour1 is a double.
            long effectDuration = deep_hour1 * 60 * 60 + deep_sleep1_minute * 60 + light_hour1 * 60 * 60 + light_sleep1_minute * 60;
            jsonObject.put("effectDuration", effectDuration);
            jsonObject.put("duration", total_hour1 * 60 * 60);
            jsonObject.put("takeOff", total_hour1 * 60 * 60 - effectDuration);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (mIDeviceCallback != null) {
            mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
        }
    }

    /**
     * Registered on mDataProcessing in initConnect. Builds a deviceType 1 JSON with the stored
     * totals. dist is d() * 1000, so 3.25 becomes 3250.0. startMinutes is a() as given, or an
     * empty string when the snapshot is null.
     */
    private n mOnStepChangeListener = new n() {

        @Override
        public void onStepChange(com.yc.pedometer.a.k StepOneDayAllInfo) {
            BleLog.d(TAG, "mOnStepChangeListener StepOneDayAllInfo =" + StepOneDayAllInfo);
            String date = "";
            if (StepOneDayAllInfo != null) {
                mSteps = StepOneDayAllInfo.b();
                mDistance = StepOneDayAllInfo.d() * 1000;
                mCalories = StepOneDayAllInfo.c();
                mRunSteps = StepOneDayAllInfo.e();
                mRunCalories = StepOneDayAllInfo.f();
                mRunDistance = StepOneDayAllInfo.g();

                mRunDurationTime = StepOneDayAllInfo.h();
                mWalkSteps = StepOneDayAllInfo.i();
                mWalkCalories = StepOneDayAllInfo.j();
                mWalkDistance = StepOneDayAllInfo.k();
                mWalkDurationTime = StepOneDayAllInfo.l();
                date = StepOneDayAllInfo.a();
            }
            Log.d("onStepHandler", "mSteps =" + mSteps + ",mDistance =" + mDistance + ",mCalories =" + mCalories
                    + ",mRunSteps =" + mRunSteps + ",mRunCalories =" + mRunCalories + ",mRunDistance =" + mRunDistance
                    + ",mRunDurationTime =" + mRunDurationTime
                    + ",mWalkSteps =" + mWalkSteps + ",mWalkCalories =" + mWalkCalories + ",mWalkDistance =" + mWalkDistance
                    + ",mWalkDurationTime =" + mWalkDurationTime + ",date =" + date);


            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("deviceType", 1);
                jsonObject.put("step", mSteps);
                jsonObject.put("calorie", mCalories);
                jsonObject.put("dist", mDistance);
                jsonObject.put("startMinutes", date);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            BleLog.d(TAG, "mIDeviceCallback  =" + String.valueOf(mIDeviceCallback));
            if (mIDeviceCallback != null){
                mIDeviceCallback.onParseCallback(0, jsonObject.toString(), true);
            }
        }
    };


    /**
     * Posts instead of querying directly, so querySleepInfo and its callback run on mainHandler's
     * thread.
     */
    private k mOnSleepChangeListener = new k() {

        @Override
        public void onSleepChange() {
            mainHandler.sendEmptyMessage(UPDATE_SLEEP_UI_MSG);
        }
    };


    /**
     * This and the following overrides only store the callback. Whichever was called last receives
     * both step and sleep JSON, and writeDataToCharacteristic and writeDataToDescriptor ignore
     * their data.
     */
    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback deviceCallback) {
        mIDeviceCallback = deviceCallback;
    }

    @Override
    public void writeDataToCharacteristic(IDeviceCallback deviceCallback, byte[] data) {
        mIDeviceCallback = deviceCallback;

    }

    @Override
    public void readDataFromCharacteristic(IDeviceCallback deviceCallback) {
        mIDeviceCallback = deviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback deviceCallback) {
        mIDeviceCallback = deviceCallback;
    }

    @Override
    public void writeDataToDescriptor(IDeviceCallback deviceCallback, byte[] data) {
        mIDeviceCallback = deviceCallback;
    }

    @Override
    public void readDataFromDescriptor(IDeviceCallback deviceCallback) {
        mIDeviceCallback = deviceCallback;
    }


    @Override
    public void onServicesDiscovered(IDeviceCallback deviceCallback) {
        mIDeviceCallback = deviceCallback;
    }


    /**
     * With enable true, it posts a runnable that fires after timeout ms. That runnable clears
     * mScanning, calls mBLEServiceOperate.d() and hands mScanDeviceLists to mIScanCallback, if one
     * is set. With enable false, it clears mScanning and calls d() at once.
     */
    private void scanLeDevice(final boolean enable, long timeout) {
        isConnect = false;
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBLEServiceOperate.d();

                    if (mIScanCallback != null) {
                        mIScanCallback.onScanResult(mScanDeviceLists);
                    }
                }
            }, timeout);

            mScanning = true;
            mBLEServiceOperate.c();
        } else {
            mScanning = false;
            mBLEServiceOperate.d();
        }

    }

    /**
     * Each result is handled on a new thread. The filter compares against the deviceName field:
     * the local of the same name is declared only after the condition. Entries are keyed
     * "name:mac", so a device named "M6 Pro" maps to "M6 Pro:" plus its address, and a repeat
     * report keeps the first entry. The "device" value is stored as null.
     */
    @Override
    public void LeScanCallback(final BluetoothDevice bluetoothDevice, int i) {
        BleLog.e(TAG, "bluetoothDevice ================== " + bluetoothDevice.getName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bluetoothDevice != null
                        && bluetoothDevice.getName() != null
                        && bluetoothDevice.getName().contains(deviceName)) {
                    String deviceName = bluetoothDevice.getName();
                    String deviceMac = bluetoothDevice.getAddress();
                    HashMap<String, Object> device = new HashMap<>();
                    device.put("device", null);
                    device.put("name", deviceName);
                    device.put("mac", deviceMac);
                    if (!mScanDeviceLists.containsKey(deviceName + ":" + deviceMac)) {
                        mScanDeviceLists.put(deviceName + ":" + deviceMac, device);
                    }
                }
            }
        }).start();

    }

    /**
     * Logs the payload as uppercase hex, two digits per byte; for example, {0x0A, -1} prints
     * "0AFF" because %X widens a negative Byte by 256. Status 32, 33 and 34 map to the open, close
     * and test channel messages.
     */
    @Override
    public void OnDataResult(boolean result, int status, byte[] rawData) {
        Log.d(TAG, "OnDataResult =" + status);
        if (rawData != null && rawData.length > 0) {
            final StringBuilder stringBuilder = new StringBuilder(rawData.length);
            for (byte byteChar : rawData) {
                stringBuilder.append(String.format("%02X", byteChar));
            }
            Log.d(TAG, "BLE---->APK data =" + stringBuilder.toString());
        }
        if (status == 32) {
            mainHandler.sendEmptyMessage(OPEN_CHANNEL_OK_MSG);
        } else if (status == 33) {
            mainHandler.sendEmptyMessage(CLOSE_CHANNEL_OK_MSG);
        } else if (status == 34) {
            mainHandler.sendEmptyMessage(TEST_CHANNEL_OK_MSG);
        }


    }

    /**
     * Status numbers are the SDK's own codes. 2, 5, 6 and 8 schedule their follow-up writes or
     * queries 20 ms later on mainHandler. 19 reports failure through DISCONNECT_MSG. 20 and 6
     * notify the gatt callback with 2 and 3. 36 and 37 call mWriteCommand.d with 1 and 5.
     */
    @Override
    public void OnResult(boolean result, int status) {
        BleLog.e(TAG, "result=" + result + ",status=" + status);
        switch (status) {
            case 19:
                mainHandler.sendEmptyMessage(DISCONNECT_MSG);
                break;
            case 20:
                if(callback != null){
                    callback.onConnectSuccess(null, 2);
                }
                break;
            case 2:
                BleLog.e(TAG, "OFFLINE_STEP_SYNC_OK=" + result + ",status=" + status);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCommand.c();
                    }
                }, 20);
                break;
            case 5:
                BleLog.e(TAG, "OFFLINE_SLEEP_SYNC_OK=" + result + ",status=" + status);
                mainHandler.sendEmptyMessageDelayed(UPDATE_SLEEP_HISTORY_MSG, 20);
                break;
            case 6:

                BleLog.e(TAG, "SYNC_TIME_OK=" + result + ",status=" + status);
                if(callback != null){
                    callback.onServicesDiscovered(null, 3);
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
            // The position of default does not matter: Java matches any case label first, so 21
            // through 58 are still reached.
            default:
                break;
            case 21:
                Log.d(TAG, "摇一摇拍照");
                break;
            case 23:// 心率同步完成
                mainHandler.sendEmptyMessage(RATE_SYNC_FINISH_MSG);
                break;

            case 36:
                mWriteCommand.d(1);
                break;
            case 37:
                mWriteCommand.d(5);
                break;

            case 40:
                Log.d(TAG, "没设置过密码，请设置4位数字密码");
                break;
            case 41:
                Log.d(TAG, "已设置过密码，请输入已设置的4位数字密码");
                break;
            case 42:
                Log.d(TAG, "验证成功或者设置密码成功");
                break;
            case 43:
                Log.d(TAG, "验证失败或者设置密码失败，请重新输入4位数字密码，如果已设置过密码，请输入已设置的密码");
                break;

            // 游泳数据同步
            case 44:
                Log.d(TAG, "游泳数据同步中");
                break;

            case 45:
                Log.d(TAG, "游泳数据同步完成");
                mainHandler.sendEmptyMessage(OFFLINE_SWIM_SYNC_OK_MSG);
                break;
            // 血压同步
            case 46:
                Log.d(TAG, "血压数据同步中");
                break;
            case 47:
                Log.d(TAG, "血压数据同步完成");
                mainHandler.sendEmptyMessage(OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG);
                break;

            // 跳绳数据同步
            case 55:
                Log.d(TAG, "跳绳数据同步中");
                break;
            case 56:
                Log.d(TAG, "跳绳数据同步完成");
                break;

            case 57:
                Log.d(TAG, "打开相机ok");
                break;
            case 58:
                Log.d(TAG, "关闭相机ok");
                break;
            // 音乐播放操作
            case 52:
                Log.d(TAG, "音乐播放/暂停");
                break;
            case 53:
                Log.d(TAG, "音乐下一首");
                break;
            case 54:
                Log.d(TAG, "音乐上一首");
                break;
        }

    }

    /**
     * Only resets bleState and logs; it does not call scanLeDevice(false).
     */
    @Override
    public void stopScanBluetooth() {
        bleState = 0;
        BleLog.e(TAG, "stopScanBluetooth 1 ");
    }

    /**
     * Clearing the list first means the timeout result holds only devices seen in this scan.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void scanBluetooth(IScanCallback scanCallback, long timeout) {
        mIScanCallback = scanCallback;
        mScanDeviceLists.clear();
        scanLeDevice(true, timeout);
    }

    /**
     * Keeps the local copy, used for connecting, in step with DeviceInfo.
     */
    @Override
    public void setDeviceMac(String mac) {
        super.setDeviceMac(mac);
        deviceMac = mac;
    }

    /**
     * The local copy is the scan name filter used by LeScanCallback.
     */
    @Override
    public void setDeviceName(String name) {
        super.setDeviceName(name);
        deviceName = name;
    }

    /**
     * super.setDevice runs first, then the overridden setters update both DeviceInfo and the local
     * copies.
     */
    @Override
    public void setDevice(String name, String mac) {
        super.setDevice(name, mac);
        BleLog.e(TAG, "deviceName   " + name);
        BleLog.e(TAG, "deviceMac  "  + mac);
        setDeviceName(name);
        setDeviceMac(mac);
    }

    /**
     * Returns null for every input.
     */
    @Override
    public String parse(int i, String s) {
        return null;
    }

    /**
     * Stores both callbacks and sets isConnect before initConnect, so a later status 39 can retry
     * with deviceMac. The local isConnect shadows the field and holds the result of a(deviceMac),
     * which is only logged.
     */
    @Override
    public void connectDevice(MMBleGattCallback gattCallback, IScanCallback scanCallback) {
        BleLog.e(TAG, "connextDevice deviceMac====" + deviceMac);
        callback = gattCallback;
        mIScanCallback = scanCallback;

        isConnect = true;
        initConnect();
        boolean isConnect = mBLEServiceOperate.a(deviceMac);
        BleLog.e(TAG, "===isConnect===="  + isConnect);

    }


    /**
     * Nulling mPollThread after interrupting it lets a later CONNECTED_MSG start a fresh loop.
     */
    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        mBLEServiceOperate.f();
        if (mPollThread != null) {
            mPollThread.interrupt();
            mPollThread = null;
        }
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }


    /**
     * With status 39 and a pending connect, it fetches the service if initConnect got none and
     * registers this instance on it. It then calls a(deviceMac) again, and clears isConnect so
     * further 39s do not reconnect.
     */
    @Override
    public void OnServiceStatuslt(int status) {
        BleLog.e(TAG, "=====status=========== " + status);
        if (status == 39) {

            if (isConnect) {
                if (mBluetoothLeService == null) {
                    mBluetoothLeService = mBLEServiceOperate.e();
                    mBluetoothLeService.a(this);
                }
                mBLEServiceOperate.a(deviceMac);
                isConnect = false;

            }

        }
    }


    @Override
    public void onCharacteristicWriteCallback(int result) {
        Log.d(TAG, "Write System callback status = " + result);
    }


    /**
     * Posts SERVER_CALL_BACK_OK_MSG for any status, so the version check runs on mainHandler's
     * thread.
     */
    @Override
    public void OnServerCallback(int status) {
        Log.d(TAG, "服务器回调 OnServerCallback status =" + status);
        mainHandler.sendEmptyMessage(SERVER_CALL_BACK_OK_MSG);
    }

    /**
     * This override and the two below are empty.
     */
    @Override
    public void onIbeaconWriteCallback(boolean b, int i, int i1, String s) {

    }

    @Override
    public void onQueryDialModeCallback(boolean b, int i, int i1, int i2) {

    }

    @Override
    public void onControlDialCallback(boolean b, int i, int i1) {

    }
}
