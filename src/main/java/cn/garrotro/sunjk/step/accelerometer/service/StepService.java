/*
 * Counts steps in the background. Accelerometer readings go to the StepCounter's detector, and
 * each new running total comes back through onStepCount. That method stores the total, copies it
 * into static fields of three screens and forwards it to one bound callback. A broadcast on
 * ACTION_UPDATE is answered with a broadcast of the stored total. The sensor listener and the
 * receiver are registered in onCreate and removed in onDestroy, so the two places must stay
 * paired.
 */
package cn.garrotro.sunjk.step.accelerometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.IBinder;

import cn.garrotro.sunjk.healthdata.SportActivity;
import cn.garrotro.sunjk.home.HealthDataActivity;
import cn.garrotro.sunjk.home.RunningRewardActivity;
import cn.garrotro.sunjk.step.accelerometer.StepCountCallback;
import cn.garrotro.sunjk.step.accelerometer.StepCountListener;
import cn.garrotro.sunjk.step.accelerometer.StepCounter;

/**
 * 计步服务：加速度传感器 → StepDetector/StepCounter，累计步数回调给绑定者；
 * 收到 step.update 广播时以 step.update.finish（int stepCounts，限持有 PERMISSION_STEP_UPDATE 者）回报当前步数.
 */
public class StepService extends Service implements StepCountListener {

    public static final String ACTION_UPDATE = "cn.garrotro.sunjk.step.update";
    public static final String ACTION_UPDATE_FINISH = "cn.garrotro.sunjk.step.update.finish";
    public static final String EXTRA_STEP_COUNTS = "stepCounts";
    /** Signature permission the count's sender and receivers hold, so no other app sends or reads counts. */
    public static final String PERMISSION_STEP_UPDATE = "cn.garrotro.sunjk.permission.STEP_UPDATE";

    /**
     * Returned from every onBind; clients reach the service through getService to read the count
     * or register a callback.
     */
    private final StepBinder binder = new StepBinder();
    private StepCounter stepCounter;
    private SensorManager sensorManager;
    private StepCountCallback callback;
    /**
     * Last total reported by the counter; it stays 0 until the first onStepCount.
     */
    private int stepCount;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent finish = new Intent(ACTION_UPDATE_FINISH);
            finish.putExtra(EXTRA_STEP_COUNTS, stepCount);
            sendBroadcast(finish, PERMISSION_STEP_UPDATE);
        }
    };

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        stepCounter = new StepCounter();
        stepCounter.setListener(this);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Without an accelerometer no listener is registered and the total stays 0, but the update
        // receiver still answers.
        if (accelerometer != null) {
            sensorManager.registerListener(stepCounter.getDetector(), accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
        registerReceiver(updateReceiver, new IntentFilter(ACTION_UPDATE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // builds a new StepCounter and this stepCount field starts again at 0.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(stepCounter.getDetector());
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onStepCount(int total) {
        stepCount = total;
        // the screens that show or upload steps read the running total from these
        SportActivity.baseSteps = total;
        RunningRewardActivity.stepCount = total;
        HealthDataActivity.stepCount = total;
        if (callback != null) {
            callback.onStepCount(total);
        }
    }

    public int getStepCount() {
        return stepCount;
    }

    public void registerCallback(StepCountCallback callback) {
        // Only one callback is held: a later registration replaces the earlier one, and null stops
        // forwarding.
        this.callback = callback;
    }
}
