package cn.garrotro.sunjk.support;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 监测手机晃动
 */
public class ShakeDetector implements SensorEventListener {
    private SensorManager sensorManager = null;
    /**
     * Threshold in m/s² per axis; gravity alone gives about 9.8, so a phone lying still stays
     * below 14.
     */
    private static final int THRESHOLD = 14;

    private ShakeListener listener = null;

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setShakeListener(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * Pair with stop(), or the sensor keeps delivering events to this object.
     */
    public void start() {
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        int sensorType = e.sensor.getType();
        float[] values = e.values;

        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // A single axis past the threshold is enough, and there is no debounce, so one shake
            // can fire onShake on many events in a row.
            if ((Math.abs(values[0]) > THRESHOLD)
                    || Math.abs(values[1]) > THRESHOLD
                    || Math.abs(values[2]) > THRESHOLD) {
                System.out.println("sensor value ==  " + values[0] + " "
                        + values[1] + " " + values[2]);
                // Without a listener, detected shakes are simply dropped.
                if (listener != null) {
                    listener.onShake();
                }
            }
        }
    }

    public interface ShakeListener {
        void onShake();
    }
}
