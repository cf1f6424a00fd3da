/*
 * Checks step counting and upload on the sport page. An accelerometer is added to the shadow
 * sensor manager, the page is opened with baseSteps reset and must start StepService, and the
 * service is then set up. A count broadcast from another package must be ignored; ten simulated
 * steps are then sent, and postData must upload exactly one record for the user with steps "10"
 * and a sign_tag. upload reads AppApi's shared sportData list under its lock.
 */
package cn.garrotro.sunjk.healthdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import cn.garrotro.sunjk.device.DeviceTestAccess;
import cn.garrotro.sunjk.step.accelerometer.service.StepService;
import cn.garrotro.sunjk.support.PrefUtils;
import server.AppApi;

/** The sport page's postData asks the step service for the count and uploads the steps walked since the page opened. */
@RunWith(RobolectricTestRunner.class)
public class StepUploadTest {

    @Test
    public void stepsSinceOpeningAreUploaded() throws Exception {
        DeviceTestAccess.startServer();
        Context app = RuntimeEnvironment.getApplication();
        PrefUtils.putString(app, "userId", "walker");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The shadow sensor manager has no accelerometer unless one is added, so it is added
        // before the page or the service can look for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);

        SportActivity.baseSteps = 0; // a fresh process: no steps counted yet
        ActivityController<SportActivity> page = Robolectric.buildActivity(SportActivity.class,
                new Intent(app, SportActivity.class).putExtra("tag", "0")).setup();
        SportActivity sport = page.get();
        // The page only requests the service; the request is checked here and the service is set
        // up on the next line.
        Intent started = shadowOf(sport).getNextStartedService();
        assertEquals(StepService.class.getName(), started.getComponent().getClassName());
        Robolectric.setupService(StepService.class); // the system runs the service the page started
        // a count broadcast by an app without the step permission is not uploaded
        android.content.pm.PackageInfo other = new android.content.pm.PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        // Sent from another installed package's context; had its 5000 been taken, the upload would
        // not be "10".
        app.createPackageContext(other.packageName, 0)
                .sendBroadcast(new Intent(StepService.ACTION_UPDATE_FINISH).putExtra(StepService.EXTRA_STEP_COUNTS, 5000));
        // Delivers that broadcast on the main looper before the real steps begin.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // One step is a swing of vertical acceleration rising from 10 to 14 and falling to 8.
        float[] swing = {10, 12, 14, 9, 8};
        // A single reading at 8 precedes the first swing.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 8}).build());
        for (int step = 0; step < 10; step++) {
            for (float m : swing) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, m}).build());
            }
            // 260 ms between swings, so the ten steps span about 2.6 s of wall-clock time.
            Thread.sleep(260);
        }

        sport.postData("postData"); // as sportPage does
        DeviceTestAccess.waitFor(() -> upload() != null);
        JsonObject upload = upload();
        assertEquals("walker", upload.get("profileId").getAsString());
        // Ten swings give ten steps; the other package's 5000 is not included.
        assertEquals("10", upload.get("steps").getAsString());
        assertTrue(upload.has("sign_tag"));
        // sportData is shared with the server, so it is read under its own lock; a count of 1
        // shows a single upload for the user.
        synchronized (AppApi.get().sportData) {
            assertEquals(1, AppApi.get().sportData.stream().filter(o -> "walker".equals(o.get("profileId").getAsString())).count());
        }
        page.pause().stop().destroy(); // releases the location helper the page started
    }

    /**
     * Returns the first upload for "walker", or null so waitFor keeps polling.
     */
    private static JsonObject upload() {
        synchronized (AppApi.get().sportData) {
            for (JsonObject o : AppApi.get().sportData) {
                if ("walker".equals(o.get("profileId").getAsString())) {
                    return o;
                }
            }
        }
        return null;
    }
}
