/*
 * Feeds synthetic accelerometer events through a Robolectric SensorManager into StepService and
 * checks how many steps it counts. A sensor is added before the service is set up, and feed()
 * sends one event with the magnitude on the z axis. The first test spaces its swings more than 250
 * ms apart. It then checks the total through the callback, the service, the static
 * HealthDataActivity.stepCount and the reply to an update broadcast. The second test sends its
 * swings with no pause.
 */
package cn.garrotro.sunjk.step;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import cn.garrotro.sunjk.home.HealthDataActivity;
import cn.garrotro.sunjk.step.accelerometer.service.StepService;

/** Accelerometer readings through StepDetector/StepCounter reach the bound screen and the update broadcast. */
@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

    /**
     * Set by each test before feed() is first called; feed reads both fields.
     */
    private SensorManager sensorManager;
    private Sensor accelerometer;

    private void feed(float magnitude) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, magnitude}).build());
    }

    @Test
    public void tenStepsAreCountedAndReportedOnUpdate() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        // The accelerometer is added to the shadow manager before this line, so it is already
        // present when the service starts.
        StepService service = Robolectric.setupService(StepService.class);
        // A one-element array lets the lambda store the total it is given.
        final int[] callbackTotal = {0};
        service.registerCallback(total -> callbackTotal[0] = total);

        // A single reading before the first swing, so each swing that follows starts from 8.
        feed(8);
        for (int step = 0; step < 10; step++) {
            for (float m : new float[]{10, 12, 14, 9, 8}) {
                feed(m); // one swing: valley 8, peak 14
            }
            Thread.sleep(260); // steps closer than 250 ms are ignored
        }
        assertEquals(10, callbackTotal[0]);
        assertEquals(10, service.getStepCount());
        assertEquals(10, HealthDataActivity.stepCount); // the screens read the running total

        // Starts at -1, so a missing extra or an undelivered broadcast fails the check.
        final int[] reported = {-1};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported[0] = intent.getIntExtra("stepCounts", -1);
            }
        }, new IntentFilter(StepService.ACTION_UPDATE_FINISH));
        // The service answers this broadcast with ACTION_UPDATE_FINISH carrying stepCounts. Idling
        // the main looper delivers both broadcasts before the assertion.
        app.sendBroadcast(new Intent("cn.garrotro.sunjk.step.update"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, reported[0]);
    }

    @Test
    public void shakingFasterThanFourStepsASecondIsNotCounted() {
        Context app = RuntimeEnvironment.getApplication();
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        StepService service = Robolectric.setupService(StepService.class);
        feed(8);
        // Thirty swings fed back to back arrive well inside 250 ms of each other, and the test
        // expects none of them to be counted.
        for (int swing = 0; swing < 30; swing++) {
            for (float m : new float[]{10, 12, 14, 9, 8}) {
                feed(m);
            }
        }
        assertEquals(0, service.getStepCount());
    }
}
