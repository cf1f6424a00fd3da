/*
 * Bridges a wrist device driven through the com.yc.pedometer SDK to the DeviceInfo contract. The
 * constructor runs initSDK. connectDevice clears the one-shot flags, wires the SDK listeners in
 * initConnect and asks the SDK to connect to deviceMac. SDK status codes arrive in OnResult,
 * OnDataResult and OnServiceStatuslt, which post messages or 20 ms runnables to mainHandler, so
 * follow-up writes and database reads run one after another on the handler's thread. Step, sleep
 * and heart-rate readings become JSON strings tagged with deviceType 1, 2 or 8 and go to whichever
 * IDeviceCallback was stored last. Scan hits collect in mScanDeviceLists and are reported once the
 * scan time runs out.
 */
package cn.jalvovio.core.lib.bluetooth.device;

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
import com.yc.pedometer.sdk.i;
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

import org.json.JSONObject;

/**
 * Implements the SDK listener interfaces d, e, g and j, which is why initSDK and initConnect pass
 * this cast to d and to j.
 */
public class TTSHSdkInfo2 extends DeviceInfo implements d, e, g, j {

    private final String TAG = TTSHSdkInfo2.class.getSimpleName();
    private Context mContext;
    private IDeviceCallback mIDeviceCallback;
    private final String testKey1 = "00a4040008A000000333010101000003330101010000333010101000033301010100003330101010000033301010100333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100a4040008A0000003330101010000033301010100003330101010000333010101000033301010100000333010101003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101";
    private MMBleGattCallback callback;
    /**
     * Scan filter: LeScanCallback keeps only devices whose advertised name contains this text, and
     * setDevice or setDeviceName replaces it.
     */
    private String deviceName = "MH28B";
    /**
     * Empty until setDevice or setDeviceMac runs; connectDevice and OnServiceStatuslt both hand
     * this value to mBLEServiceOperate.a.
     */
    private String deviceMac = "";
    private int bleState = 0;
    private boolean mScanning;
    private IScanCallback mIScanCallback;
    /**
     * Last step totals sent to the callback; mDistance holds the SDK distance multiplied by 1000,
     * so 2.35 becomes 2350.0.
     */
    private int mSteps = 0;
    private float mDistance = 0;
    private int mCalories = 0;
    /**
     * connectDevice sets this to true, while initSDK, scanLeDevice and a status-39 retry set it
     * back to false; OnServiceStatuslt retries a connection only while it is true.
     */
    private boolean isConnect = false;
    private a_2 mBLEServiceOperate;
    private BluetoothLeService mBluetoothLeService;
    private p mWriteCommand;
    private com.yc.pedometer.b.a_2 mUpdates;
    private o mySQLOperate;
    private c mDataProcessing;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * The run and walk figures below are filled only by mOnStepChangeListener and appear in its
     * log line, not in the JSON it sends.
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
     * Set by whichever step report runs first after connectDevice, the history read or the live
     * listener, so later step events are dropped until connectDevice clears it again.
     */
    private boolean getStepData = false;
    /**
     * Only mOnRateListener sets this, and only after a callback actually received the value;
     * getRateHistoryData reads it but never sets it.
     */
    private boolean getRateData = false;
    /**
     * Worker started on CONNECTED_MSG; DISCONNECT_MSG and a new CONNECTED_MSG interrupt it.
     */
    private Thread mPollThread;
    /**
     * Keeps registerReceiver and unregisterReceiver paired across repeated connectDevice and
     * closeBluetoothGatt calls.
     */
    private boolean mReceiverRegistered = false;

    /**
     * Values for Message.what on mainHandler; OnResult, OnDataResult and the listeners translate
     * SDK status numbers into these.
     */
    private final int UPDATE_SLEEP_UI_MSG = 1;
    private final int UPDATE_SLEEP_HISTORY_MSG = 2;
    private static final int NEW_DAY_MSG = 3;
    private final int DISCONNECT_MSG = 18;
    private final int CONNECTED_MSG = 19;
    private final int RATE_SYNC_FINISH_MSG = 21;
    private final int OPEN_CHANNEL_OK_MSG = 22;
    private final int CLOSE_CHANNEL_OK_MSG = 23;
    private final int TEST_CHANNEL_OK_MSG = 24;
    private final int OFFLINE_SWIM_SYNC_OK_MSG = 25;
    private final int OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG = 30;
    private final int SERVER_CALL_BACK_OK_MSG = 31;

    public TTSHSdkInfo2(Context mContext) {
        this(mContext, null);
    }

    /**
     * mContext must be assigned before initSDK, because initSDK opens SharedPreferences through
     * it; the two setters also push the defaults into DeviceInfo.
     */
    public TTSHSdkInfo2(Context context, MMBluetooth bluetooth) {
        super(context, bluetooth);
        this.mContext = context;
        setDeviceName(deviceName);
        setDeviceMac(deviceMac);
        initSDK();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so the
     * object must be built on a thread with a Looper, and every case below runs serially there.
     */
    private Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent by mOnSleepChangeListener, so the sleep query leaves the SDK's callback
                // thread.
                case UPDATE_SLEEP_UI_MSG:
                    querySleepInfo();
                    Log.d("getSleepInfo", "UPDATE_SLEEP_UI_MSG");
                    break;
                // Queued 20 ms after OnResult status 5.
                case UPDATE_SLEEP_HISTORY_MSG:
                    getSleepHistoryData();
                    getStepHistoryData();
                    break;
                // Queued by JudgeNewDayWhenResume when the day number moved forward by exactly one
                // or wrapped to day 1.
                case NEW_DAY_MSG:
                    mySQLOperate.a();
                    mySQLOperate.e();
                    mySQLOperate.d();
                    break;
                // Reached from OnResult status 19. Polling stops before the failure is reported,
                // and callback is expected to have been stored by connectDevice.
                case DISCONNECT_MSG:
                    BleLog.i(TAG, "disconnect or connect falie", 0);
                    if (mPollThread != null) {
                        mPollThread.interrupt();
                        mPollThread = null;
                    }
                    callback.onConnectFailure(null);
                    break;
                case CONNECTED_MSG:
                    // The worker below repeats once a second. A null service skips the call but
                    // does not end the loop; the loop ends when the thread is interrupted.
                    mBluetoothLeService.a(mainHandler);
                    // Interrupting the old worker before replacing it keeps at most one poller
                    // alive when this message arrives more than once.
                    if (mPollThread != null) {
                        mPollThread.interrupt();
                    }
                    mPollThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                // Thread.interrupted also clears the flag; the catch below covers
                                // an interrupt that lands during the sleep.
                                if (Thread.interrupted()) {
                                    break;
                                }
                                try {
                                    Thread.sleep(1 * 1000);
                                } catch (InterruptedException e) {
                                    break;
                                }
                                if (mBluetoothLeService != null)
                                    mBluetoothLeService.c();
                            }
                        }
                    });
                    mPollThread.start();
                    break;
                // Reached from OnResult status 23. It logs the stored record for the key from
                // com.yc.pedometer.c.a_2.a(0), reports a heart rate through getRateHistoryData,
                // then calls mWriteCommand.f(2).
                case RATE_SYNC_FINISH_MSG:
                    String date = com.yc.pedometer.c.a_2.a(0);
                    UpdateUpdataRateMainUI(date);
                    BleLog.i(TAG, "Rate sync finish");
                    getRateHistoryData();
                    mWriteCommand.f(2);
                    break;
                case OPEN_CHANNEL_OK_MSG:
                    // Reached from OnDataResult status 32; the hex literal goes through p.b before
                    // being handed to mWriteCommand.b.
                    mWriteCommand.b(p.b
                            ("00a4040008A000000333010101000003330101010000333010101000033301010100003330101010000033301010100333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100a4040008A0000003330101010000033301010100003330101010000333010101000033301010100000333010101003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101000033301010100003330101010000333010101"));
                    break;
                case CLOSE_CHANNEL_OK_MSG:
                    break;
                // Reached from OnDataResult status 34.
                case TEST_CHANNEL_OK_MSG:
                    mWriteCommand.t();
                    break;
                case OFFLINE_SWIM_SYNC_OK_MSG:
                    break;
                case OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG:
                    break;
                // Sent by OnServerCallback for any status. A pending mDialogServerRunnable is
                // cancelled first, and the VersionStatus result is only logged.
                case SERVER_CALL_BACK_OK_MSG:
                    if (mDialogServerRunnable != null) {
                        mainHandler.removeCallbacks(mDialogServerRunnable);
                    }
                    // Reopens the same preferences file that initSDK uses, so the shared editor
                    // still writes to it.
                    sp = mContext.getSharedPreferences(com.yc.pedometer.c.d.a, Context.MODE_PRIVATE);
                    String version = sp.getString("img_local_version_name", "0");
                    int VersionStatus = mUpdates.b(version);
                    Log.d(TAG, "固件升级 VersionStatus =" + VersionStatus);
                    break;
            }
        }

        ;
    };

    /**
     * Registered for the two SDK actions in mRegisterReceiver and removed in closeBluetoothGatt.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    private Runnable mDialogServerRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(mDialogServerRunnable);
        }
    };

    /**
     * Runs at the end of every initConnect and keeps the last_day_* keys in step with today. It
     * needs the editor created in initSDK, which the constructor guarantees.
     */
    private void JudgeNewDayWhenResume() {
        SharedPreferences sp = mContext.getSharedPreferences(com.yc.pedometer.c.d.a, Context.MODE_PRIVATE);
        // The default true applies only until the next two lines store false, so only the very
        // first call takes the firstInstall branch.
        boolean firstInstall = sp.getBoolean("first_open_apk", true);
        editor.putBoolean("first_open_apk", false);
        editor.commit();

        int lastDay = sp.getInt("last_day_number", 0);
        String lastDayCalendar = sp.getString("last_day_calendar", "20101201");
        //当前这天
        Calendar cal = Calendar.getInstance();
        // Days are compared by DAY_OF_YEAR alone. For example, last 120 and now 121 queue
        // NEW_DAY_MSG, and last 365 and now 1 also do.
        int currentDay = cal.get(Calendar.DAY_OF_YEAR);

        String currentDayCalendar = com.yc.pedometer.c.a_2.a(0);
        if (firstInstall) {
            //记录Apk第一次打开的日期号数
            editor = sp.edit();
            editor.putInt("last_day_number", currentDay);
            editor.putString("last_day_calendar", currentDayCalendar);
            editor.commit();
        } else {
            if (currentDay != lastDay) {
                // A gap of more than one day, for example last 120 and now 125, skips NEW_DAY_MSG.
                // It passes lastDayCalendar and today's key to mySQLOperate and zeroes the three
                // hourly step keys instead.
                if (lastDay + 1 == currentDay || currentDay == 1) {
                    //记录这天的信息等一系列操作。
                    mainHandler.sendEmptyMessage(NEW_DAY_MSG);
                } else {
                    //记录上次APK 存在的一天到这天上一天的天数，然后回复那天的小时清零操作
                    mySQLOperate.a(lastDayCalendar);
                    mySQLOperate.g(com.yc.pedometer.c.a_2.a(0));
                    editor.putInt("unfinish_hour_step", 0);
                    editor.putInt("unfinish_hour_value", 0);
                    editor.putInt("last_hour_step", 0);
                    editor.commit();
                }
                // Both branches record today, so a second call on the same day only logs.
                editor.putInt("last_day_number", currentDay);
                editor.putString("last_day_calendar", currentDayCalendar);
                editor.commit();
            } else {
                Log.d("b1offline", "currentDay == lastDay");

            }
        }
    }

    /**
     * Reads the stored record for date through o.a(mContext).k, the same lookup getRateHistoryData
     * uses, and only logs four of its values; nothing reaches the callback.
     */
    private void UpdateUpdataRateMainUI(String date) {
        com.yc.pedometer.a.d mSwimInfo;
        mSwimInfo = o.a(mContext).k(date);
        if (mSwimInfo != null) {
            int currentSwimTime = mSwimInfo.f();
            int currentLowestValue = mSwimInfo.c();
            int currentAverageValue = mSwimInfo.d();
            int currentHighestValue = mSwimInfo.e();
            BleLog.e(TAG, "===mSwimInfo.getSwimTime()====" + currentSwimTime);
            BleLog.e(TAG, "===mSwimInfo.averageValue()====" + currentAverageValue);
            BleLog.e(TAG, "===mSwimInfo.highestValue()====" + currentHighestValue);
            BleLog.e(TAG, "===mSwimInfo.lowestValue()====" + currentLowestValue);
        }
    }

    /**
     * Formats with the default time zone into an eight-digit year-month-day key, the form the
     * database lookups below take.
     */
    private String getDate() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date = sdf.format(d);
        BleLog.e(TAG, "格式化后的日期：" + date);
        return date;
    }

    /**
     * Sends the record's d() value as HeartRate with deviceType 8, or 0 when today has no record.
     * It sends nothing once mOnRateListener has already delivered a rate.
     */
    private void getRateHistoryData() {
        if (!getRateData) {
            com.yc.pedometer.a.d mRateOneDayInfo = mySQLOperate.k(getDate());
            BleLog.e(TAG, "rateOneDayInfo============：" + mRateOneDayInfo);

            int mTempRate = 0;
            if (mRateOneDayInfo != null) {
                mTempRate = mRateOneDayInfo.d();

                Log.d(TAG, "getRate =" + mRateOneDayInfo.b());
                Log.d(TAG, "getCurrentRate =" + mRateOneDayInfo.f());
                Log.d(TAG, "getHighestRate =" + mRateOneDayInfo.e());
                Log.d(TAG, "getLowestRate =" + mRateOneDayInfo.c());
                Log.d(TAG, "getVerageRate =" + mRateOneDayInfo.d());
                Log.d(TAG, "getTime =" + mRateOneDayInfo.a());

            }
            Log.d(TAG, "getVerageRate =" + mTempRate);
            JSONObject object = new JSONObject();

            try {
                object.put("deviceType", 8);
                object.put("HeartRate", mTempRate);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            if (mIDeviceCallback != null) {
                mIDeviceCallback.onParseCallback(0, object.toString(), true);
            }
        }
    }

    /**
     * Looks up three fixed day keys but examines only the first; every result goes to the log and
     * nothing is sent to the callback.
     */
    private void getSleepHistoryData() {
        h sleepTimeInfo1 = mySQLOperate.g("20170731");
        h sleepTimeInfo2 = mySQLOperate.g("20170730");
        h sleepTimeInfo3 = mySQLOperate.g("20170728");
        BleLog.d(TAG, "sleepTimeInfo1 =" + sleepTimeInfo1);
        BleLog.d(TAG, "sleepTimeInfo2 =" + sleepTimeInfo2);
        BleLog.d(TAG, "sleepTimeInfo3 =" + sleepTimeInfo3);


        if (sleepTimeInfo1 != null) {
            int deep1 = sleepTimeInfo1.a();
            int light1 = sleepTimeInfo1.b();
            int total1 = sleepTimeInfo1.d();
            int totalTimeSleep1 = sleepTimeInfo1.g();
            int[] mColors1 = null;
            int[] sleep1 = null;
            int[] mTimerPoint1 = null;
            mColors1 = sleepTimeInfo1.i();
            sleep1 = sleepTimeInfo1.h();
            mTimerPoint1 = sleepTimeInfo1.j();
            BleLog.d(TAG, "Calendar1=20170730" + ",timeArray =" + sleep1
                    + ",timeArray.length =" + sleep1.length
                    + ",colorArray =" + mColors1
                    + ",colorArray.length =" + mColors1.length
                    + ",timePointArray =" + mTimerPoint1
                    + ",timePointArray.length =" + mTimerPoint1.length);
            String total_hour_str1 = "";

            //睡眠的时间和时间节点
            DecimalFormat df = new DecimalFormat("0.0");
            // Minutes are split into hours and remainder, so 130 becomes 2 and 10.
            int deep_hour1 = deep1 / 60;
            int deep_value1 = deep1 - deep_hour1 * 60;
            int light_hour1 = light1 / 60;
            int light_value1 = light1 - light_hour1 * 60;
            total_hour_str1 = df.format(totalTimeSleep1 / 60.0f);

            // DecimalFormat("0.0") prints "0.0" for zero and for anything under about 0.05 h, for
            // example 2 minutes, which is 0.033; that is shown as "0".
            if (total_hour_str1.equals("0.0")) {
                total_hour_str1 = "0";
            }
            BleLog.d(TAG, "total_hour_str1 =" + total_hour_str1);
            BleLog.d(TAG, "deep_hour1 =" + deep_hour1 + " " + deep_value1 + " ");
            BleLog.d(TAG, "light_hour1 =" + light_hour1 + " " + light_value1 + " ");

            BleLog.d(TAG, "total_hour_str1 =" + total1);
        } else {
            BleLog.d(TAG, "sleepTimeInfo1 =" + sleepTimeInfo1);
        }
    }

    /**
     * Reached 20 ms after OnResult status 5. Setting the flag before the read also blocks
     * mOnStepChangeListener, so only one step report goes out per connection.
     */
    private void getStepHistoryData() {
        if (!getStepData) {
            getStepData = true;
            com.yc.pedometer.a.j mStepOneDayInfo = mySQLOperate.f(getDate());
            BleLog.e(TAG, "stepInfo============：" + mStepOneDayInfo);

            String currentDay = "";
            if (mStepOneDayInfo != null) {
                mSteps = mStepOneDayInfo.b();
                // A stored distance of 2.35 is sent as dist 2350.0. startMinutes carries a() or an
                // empty string when there is no record.
                mDistance = (mStepOneDayInfo.d() * 1000.0f);
                mCalories = mStepOneDayInfo.c();
                currentDay = mStepOneDayInfo.a();
            }
            BleLog.d("onStepHandler", "mSteps =" + mSteps + ",mDistance =" + mDistance + ",mCalories =" + mCalories);
            JSONObject object = new JSONObject();

            try {
                object.put("deviceType", 1);
                object.put("step", mSteps);
                object.put("calorie", mCalories);
                object.put("dist", mDistance);
                object.put("startMinutes", currentDay);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            BleLog.d(TAG, "mIDeviceCallback  =" + mIDeviceCallback);
            if (mIDeviceCallback != null) {
                mIDeviceCallback.onParseCallback(0, object.toString(), true);
            }
        }
    }

    /**
     * Called on every connectDevice. mySQLOperate, mWriteCommand and mUpdates must exist before
     * OnResult, mainHandler and JudgeNewDayWhenResume use them. The service may still be null
     * here, in which case OnServiceStatuslt attaches it later.
     */
    private void initConnect() {
        mySQLOperate = o.a(mContext);
        mBLEServiceOperate.a((j) this);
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
        mDataProcessing.a(mOnStepChangeListener);
        mDataProcessing.a(mOnSleepChangeListener);
        mDataProcessing.a(mOnRateListener);
        JudgeNewDayWhenResume();
    }

    /**
     * This registers mReceiver on mContext once, until closeBluetoothGatt unregisters it.
     */
    private void mRegisterReceiver() {
        // Registering the same receiver twice would leave one registration behind after the single
        // unregister in closeBluetoothGatt.
        if (mReceiverRegistered) {
            return;
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction(com.yc.pedometer.c.d.ab);
        filter.addAction(com.yc.pedometer.c.d.ac);
        mContext.registerReceiver(mReceiver, filter);
        mReceiverRegistered = true;
    }

    /**
     * Converts today's sleep minutes to seconds and always reports, sending zeros when there is no
     * record. Example: deep 95 gives 1 h 35 min, so deepSleep is 5700. Light 300 gives 18000. A
     * total of 480 min gives 8.0 h, so duration is 28800.0 and takeOff is 28800 - 23700 = 5100.
     */
    private void querySleepInfo() {
        BleLog.d(TAG, "begin querySleepInfo =");
        h sleepTimeInfo = mySQLOperate.g(com.yc.pedometer.c.a_2.a(0));
        BleLog.d(TAG, "querySleepInfo =" + sleepTimeInfo);
        double totalTimeSleep = 0;
        int deep = 0;
        int deep_hour = 0;
        int deep_value = 0;
        int light = 0;
        int light_hour = 0;
        int light_value = 0;
        if (sleepTimeInfo != null) {
            deep = sleepTimeInfo.a();
            light = sleepTimeInfo.b();
            int total = sleepTimeInfo.d();
            int totalTimeSleep1 = sleepTimeInfo.g();
            int[] mColors;
            int[] sleep;
            int[] mTimerPoint;
            mColors = sleepTimeInfo.i();
            sleep = sleepTimeInfo.h();
            mTimerPoint = sleepTimeInfo.j();
            BleLog.d("getSleepInfo", "Calendar=" + com.yc.pedometer.c.a_2.a(0) + ",timeArray =" + sleep
                    + ",timeArray.length =" + sleep.length
                    + ",colorArray =" + mColors
                    + ",colorArray.length =" + mColors.length
                    + ",timePointArray =" + mTimerPoint
                    + ",timePointArray.length =" + mTimerPoint.length);
            String total_hour_str = "";

            //睡眠的时间和时间节点
            totalTimeSleep = totalTimeSleep1 / 60.0f;
            DecimalFormat df = new DecimalFormat("0.0");
            deep_hour = deep / 60;
            deep_value = deep - deep_hour * 60;
            light_hour = light / 60;
            light_value = light - light_hour * 60;
            total_hour_str = df.format(totalTimeSleep);

            if (total_hour_str.equals("0.0")) {
                total_hour_str = "0";
            }
            BleLog.d(TAG, "total_hour_str =" + total_hour_str);
            BleLog.d(TAG, "deep_hour =" + deep_hour + " " + deep_value + " ");
            BleLog.d(TAG, "light_hour =" + light_hour + " " + light_value + " ");
            BleLog.d(TAG, "total_hour_str =" + total);
        } else {
            BleLog.d(TAG, "sleepTimeInfo =" + sleepTimeInfo);
        }
        JSONObject object = new JSONObject();
        try {
            object.put("deviceType", 2);
            // The hour and remainder split recombines to the original minutes times 60, so these
            // seconds equal deep * 60 and light * 60.
            object.put("deepSleep", deep_hour * 60 * 60 + deep_value * 60);
            object.put("lightSleep", light_hour * 60 * 60 + light_value * 60);
            object.put("effectDuration", deep_hour * 60 * 60 + deep_value * 60 + light_hour * 60 * 60 + light_value * 60);
            object.put("duration", totalTimeSleep * 60 * 60);
            object.put("takeOff", totalTimeSleep * 60 * 60
                    - (deep_hour * 60 * 60
                    + deep_value * 60
                    + light_hour * 60 * 60
                    + light_value * 60));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        if (mIDeviceCallback != null) {
            mIDeviceCallback.onParseCallback(0, object.toString(), true);
        }
    }

    /**
     * Live step event that shares getStepData with getStepHistoryData, so whichever runs first
     * after connectDevice is the only step report.
     */
    private n mOnStepChangeListener = new n() {
        @Override
        public void onStepChange(final com.yc.pedometer.a.k mStepInfo) {
            if (!getStepData) {
                getStepData = true;
                BleLog.d(TAG, "mOnStepChangeListener StepOneDayAllInfo =" + mStepInfo);
                String currentDay = "";
                if (mStepInfo != null) {
                    mSteps = mStepInfo.b();
                    // Same scaling as the history path, so both sources report dist in the same
                    // unit.
                    mDistance = (mStepInfo.d() * 1000.0f);
                    mCalories = mStepInfo.c();

                    mRunSteps = mStepInfo.e();
                    mRunCalories = mStepInfo.f();
                    mRunDistance = mStepInfo.g();
                    mRunDurationTime = mStepInfo.h();
                    mWalkSteps = mStepInfo.i();
                    mWalkCalories = mStepInfo.j();
                    mWalkDistance = mStepInfo.k();
                    mWalkDurationTime = mStepInfo.l();
                    currentDay = mStepInfo.a();
                }
                BleLog.d("onStepHandler", "mSteps =" + mSteps + ",mDistance =" + mDistance + ",mCalories =" + mCalories
                        + ",mRunSteps =" + mRunSteps + ",mRunCalories =" + mRunCalories + ",mRunDistance =" + mRunDistance + ",mRunDurationTime =" + mRunDurationTime
                        + ",mWalkSteps =" + mWalkSteps + ",mWalkCalories =" + mWalkCalories + ",mWalkDistance =" + mWalkDistance + ",mWalkDurationTime =" + mWalkDurationTime
                        + ",date =" + currentDay);
                JSONObject object = new JSONObject();
                try {
                    object.put("deviceType", 1);
                    object.put("step", mSteps);
                    object.put("calorie", mCalories);
                    object.put("dist", mDistance);
                    object.put("startMinutes", currentDay);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                BleLog.d(TAG, "mIDeviceCallback  =" + mIDeviceCallback);

                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, object.toString(), true);
                }
            }
        }
    };

    /**
     * getRateData is set only inside the callback null check, so readings that arrive before a
     * callback is stored are still tried again later.
     */
    private i mOnRateListener = new i() {
        @Override
        public void onRateChange(int mTempRate, int type) {
            Log.i(TAG, "onRateChange =" + mTempRate);
            if (!getRateData) {
                Log.i(TAG, "Rate_tempRate =" + mTempRate);
                JSONObject object = new JSONObject();
                try {
                    object.put("deviceType", 8);
                    object.put("HeartRate", mTempRate);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                if (mIDeviceCallback != null) {
                    mIDeviceCallback.onParseCallback(0, object.toString(), true);
                    getRateData = true;
                }
            }
        }
    };

    /**
     * Only posts a message, so querySleepInfo and its database read run on mainHandler's thread.
     */
    private k mOnSleepChangeListener = new k() {
        @Override
        public void onSleepChange() {
            mainHandler.sendEmptyMessage(UPDATE_SLEEP_UI_MSG);
        }
    };

    /**
     * time is the delay in milliseconds for the postDelayed runnable that stops the SDK scan and
     * hands mScanDeviceLists to mIScanCallback. Clearing isConnect stops a status-39 event during
     * a scan from starting a connection.
     */
    private void scanLeDevice(boolean enable, long time) {
        isConnect = false;
        if (enable) {
            // 扫描指定时间后停止设备
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBLEServiceOperate.d();
                    if (mIScanCallback != null)
                        mIScanCallback.onScanResult(mScanDeviceLists);
                }
            }, time);
            // 启动设备扫描
            mScanning = true;
            mBLEServiceOperate.c();
        } else {
            // 停止设备扫描
            mScanning = false;
            mBLEServiceOperate.d();
        }
    }

    /**
     * Matching runs on a new thread per hit. The key name:mac keeps one entry per device even when
     * it advertises repeatedly, and the map's "device" entry is always null.
     */
    @Override
    public void LeScanCallback(final BluetoothDevice bluetoothDevice, int rssi) {
        BleLog.e(TAG, "bluetoothDevice ================== " + bluetoothDevice.getName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bluetoothDevice != null && bluetoothDevice.getName() != null && bluetoothDevice.getName().contains(deviceName)) {
                    String name = bluetoothDevice.getName();
                    String mac = bluetoothDevice.getAddress();
                    HashMap deviceMap = new HashMap<>();
                    deviceMap.put("device", null);
                    deviceMap.put("name", name);
                    deviceMap.put("mac", mac);
                    if (!mScanDeviceLists.containsKey(name + ":" + mac)) {
                        mScanDeviceLists.put(name + ":" + mac, deviceMap);
                    }
                }
            }
        }).start();
    }

    /**
     * Bytes are logged as uppercase hex, so {0x0A, (byte) 0xFF} prints "0AFF". Statuses 32, 33 and
     * 34 become the channel messages on mainHandler.
     */
    @Override
    public void OnDataResult(boolean is_success, int status, byte[] data) {
        BleLog.d(TAG, "OnDataResult =" + status);
        if (data != null && data.length > 0) {
            StringBuilder sb = new StringBuilder(data.length);
            for (byte byteChar : data) {
                sb.append(String.format("%02X", byteChar));
            }
            BleLog.d(TAG, "BLE---->APK data =" + sb.toString());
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
     * Drives the sync chain: status 6 reports services-discovered and sends user info, and
     * statuses 2, 5 and 8 each post their next mWriteCommand call. Every follow-up is posted to
     * mainHandler 20 ms later instead of being run inside this SDK callback.
     */
    @Override
    public void OnResult(boolean is_success, int status) {
        BleLog.e(TAG, "result=" + is_success + ",status=" + status);
        switch (status) {
            case 2:
                BleLog.e(TAG, "OFFLINE_STEP_SYNC_OK=" + is_success + ",status=" + status);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCommand.c();
                    }
                }, 20);
                break;
            case 5:
                BleLog.e(TAG, "OFFLINE_SLEEP_SYNC_OK=" + is_success + ",status=" + status);
                mainHandler.sendEmptyMessageDelayed(UPDATE_SLEEP_HISTORY_MSG, 20);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWriteCommand.d();
                    }
                }, 20);
                break;
            case 6:
                BleLog.e(TAG, "SYNC_TIME_OK=" + is_success + ",status=" + status);
                if (callback != null)
                    callback.onServicesDiscovered(null, 3);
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
                // 连接断开
                mainHandler.sendEmptyMessage(DISCONNECT_MSG);
                break;
            case 20:
                // 已连接
                mySQLOperate.b();
                if (callback != null)
                    callback.onConnectSuccess(null, 2);
                break;
            case 21:
                Log.d(TAG, "摇一摇拍照");
                break;
            case 23:
                Log.d(TAG, "====OFFLINE_RATE_SYNC_OK====");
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
            case 44:
                Log.d(TAG, "游泳数据同步中");
                break;
            case 45:
                Log.d(TAG, "游泳数据同步完成");
                mainHandler.sendEmptyMessage(OFFLINE_SWIM_SYNC_OK_MSG);
                break;
            case 46:
                Log.d(TAG, "血压数据同步中");
                break;
            case 47:
                Log.d(TAG, "血压数据同步完成");
                mainHandler.sendEmptyMessage(OFFLINE_BLOOD_PRESSURE_SYNC_OK_MSG);
                break;
            case 52:
                Log.d(TAG, "音乐播放/暂停");
                break;
            case 53:
                Log.d(TAG, "音乐下一首");
                break;
            case 54:
                Log.d(TAG, "音乐上一首");
                break;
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
            default:
                break;
        }
    }

    /**
     * Every status, whatever its value, leads to the same SERVER_CALL_BACK_OK_MSG.
     */
    @Override
    public void OnServerCallback(int status) {
        Log.d(TAG, "服务器回调 OnServerCallback status =" + status);
        mainHandler.sendEmptyMessage(SERVER_CALL_BACK_OK_MSG);
    }

    @Override
    public void OnServiceStatuslt(int status) {
        BleLog.e(TAG, "=====status=========== " + status);
        // Only when a connectDevice request is pending: it attaches the service if initConnect
        // found none, connects to deviceMac, then clears isConnect so each request retries at most
        // once.
        if (status == 39 && isConnect) {
            if (mBluetoothLeService == null) {
                mBluetoothLeService = mBLEServiceOperate.e();
                mBluetoothLeService.a(this);
            }
            mBLEServiceOperate.a(deviceMac);
            isConnect = false;
        }
    }

    /**
     * Runs the base close first, then mBLEServiceOperate.f(), then unregisters the receiver if
     * mRegisterReceiver registered it.
     */
    @Override
    public void closeBluetoothGatt() {
        super.closeBluetoothGatt();
        mBLEServiceOperate.f();
        if (mReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    public void connectDevice(MMBleGattCallback callback, IScanCallback mIScanCallback) {
        BleLog.e(TAG, "connextDevice deviceMac====" + deviceMac);
        this.callback = callback;
        this.mIScanCallback = mIScanCallback;
        // The flags are reset before initConnect so the first step and rate events of this
        // connection are reported.
        isConnect = true;
        getStepData = false;
        getRateData = false;
        initConnect();
        // This local shadows the field and is only logged; the field stays true so a status-39
        // event can still retry.
        boolean isConnect = mBLEServiceOperate.a(deviceMac);
        BleLog.e(TAG, "===isConnect====" + isConnect);
    }

    @Override
    public void enableNotificationOfCharacteristic(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public void enableNotificationOfDescriptor(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    /**
     * Called from the constructor. mBLEServiceOperate must exist before connectDevice,
     * scanLeDevice or closeBluetoothGatt use it, and the editor made here is what
     * JudgeNewDayWhenResume writes through.
     */
    public void initSDK() {
        isConnect = false;
        sp = mContext.getSharedPreferences(com.yc.pedometer.c.d.a, Context.MODE_PRIVATE);
        editor = sp.edit();
        mBLEServiceOperate = a_2.a(mContext);
        mBLEServiceOperate.a();
        mBLEServiceOperate.a((d) this);
    }

    @Override
    public void onCharacteristicWriteCallback(int status) {
        Log.d(TAG, "Write System callback status = " + status);
    }

    @Override
    public void onControlDialCallback(boolean result, int status, int mode) {

    }

    @Override
    public void onIbeaconWriteCallback(boolean result, int type, int subType, String data) {

    }

    @Override
    public void onQueryDialModeCallback(boolean result, int status, int mode, int value) {

    }

    @Override
    public void onServicesDiscovered(IDeviceCallback mIDeviceCallback) {
        this.mIDeviceCallback = mIDeviceCallback;
    }

    @Override
    public String parse(int mac, String data) {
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
    public void scanBluetooth(IScanCallback mIScanCallback, long time) {
        this.mIScanCallback = mIScanCallback;
        // Clearing first means each scan reports only devices seen during that scan.
        mScanDeviceLists.clear();
        scanLeDevice(true, time);
    }

    @Override
    public void setDevice(String name, String mac) {
        // The base setDevice runs first, then the two overrides below update both DeviceInfo and
        // the local copies used for scan filtering and connecting.
        super.setDevice(name, mac);
        BleLog.e(TAG, "deviceName   " + name);
        BleLog.e(TAG, "deviceMac  " + mac);
        setDeviceName(name);
        setDeviceMac(mac);
    }

    @Override
    public void setDeviceMac(String mac) {
        super.setDeviceMac(mac);
        this.deviceMac = mac;
    }

    @Override
    public void setDeviceName(String deviceName) {
        super.setDeviceName(deviceName);
        this.deviceName = deviceName;
    }

    /**
     * Runs 20 ms after OnResult status 6. It uses personBean from DeviceInfo and the mWriteCommand
     * that initConnect created.
     */
    public void setUserInfo() {
        int stepLength = 5;
        mWriteCommand.a(personBean.getHeight(), personBean.getWeight(), stepLength, 10000, true, true, 150);
    }

    @Override
    public void stopScanBluetooth() {
        // Only resets bleState; an SDK scan in progress still ends through the delayed runnable in
        // scanLeDevice.
        bleState = 0;
        BleLog.e(TAG, "stopScanBluetooth 1 ");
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
