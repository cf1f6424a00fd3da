/*
 * Tests for the YC watch SDK under types 108, 109 and 110. watch() connects the given type,
 * fetches the SDK's BluetoothLeService, reports it connected, and idles. Each test then pushes
 * data through the SDK's steps, sleep or rate calls and reads the resulting JSON through
 * DevicePlay. Other tests check the time sync write, scan filtering by name, and the failure sent
 * when the watch drops off.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.yc.pedometer.a.d;
import com.yc.pedometer.a.h;
import com.yc.pedometer.a.k;
import com.yc.pedometer.sdk.BluetoothLeService;
import com.yc.pedometer.sdk.a_2;
import com.yc.pedometer.sdk.c;
import com.yc.pedometer.sdk.p;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** YC watches (TTSH M6 108, TTSH MH28B 109, Znsh 110): the watch connects, syncs time, sends its data. */
@RunWith(RobolectricTestRunner.class)
public class YcWatchSdkInfoTest {
    static final String MAC = "D0:5F:B8:00:00:06";
    /**
     * JUnit makes a new instance for each test method, so each test gets its own DevicePlay and a
     * reset BleManager.
     */
    DevicePlay play = new DevicePlay();

    /** Connects the watch as type deviceType; the watch reports connected and time synced. */
    BluetoothLeService watch(int deviceType) {
        assertEquals(2, play.connect(deviceType, MAC));
        // At least one connected message; more are allowed.
        assertTrue(play.of(1).size() >= 1);
        BluetoothLeService service = a_2.a(play.context).e();
        service.result(true, 6);
        // Lets the messages posted by this result reach the observer before the test feeds data.
        DevicePlay.idle();
        return service;
    }

    static String today() {
        return com.yc.pedometer.c.a_2.a(0);
    }

    @Test
    public void m6StepsAndSleepReachTheSdk() throws Exception {
        watch(108);
        c.a(play.context).steps(new k(today(), 5234, 210, 3.6f, 1000, 80, 0.9f, 10, 4234, 130, 2.7f, 50));
        JSONObject steps = play.readings(1, 1000).get(0);
        assertEquals(5234, steps.getInt("step"));
        // The expected 3600 is the 3.6 passed in times 1000; the 0.5 delta absorbs float rounding
        // of 3.6f.
        assertEquals(3600, steps.getDouble("dist"), 0.5);
        c.a(play.context).sleep(today(), new h(135, 200, 3, 450, new int[0], new int[0], new int[0]));
        JSONObject sleep = play.readings(2, 1000).get(0);
        // The expected values tie to the numbers passed in: deepSleep 135 × 60 = 8100, lightSleep
        // 200 × 60 = 12000, and duration 450 × 60 = 27000.
        assertEquals(8100, sleep.getInt("deepSleep"));
        assertEquals(12000, sleep.getInt("lightSleep"));
        assertEquals(27000, sleep.getDouble("duration"), 0.01);
        // takeOff is duration minus deep plus light: 27000 − (8100 + 12000) = 6900.
        assertEquals(27000 - 20100, sleep.getDouble("takeOff"), 0.01);
    }

    @Test
    public void mh28bHeartRateReachesTheSdk() throws Exception {
        watch(109);
        c.a(play.context).rate(today(), new d(830, 70, 58, 66, 110, 74), 1);
        List<JSONObject> got = play.readings(8, 1000);
        // The expected 74 is the last of the values passed in.
        assertEquals(74, got.get(0).getInt("HeartRate"));
    }

    @Test
    public void znshStepsReachTheSdkAndTimeIsSynced() throws Exception {
        watch(110);
        // 600 ms of looper time lets the delayed writes run before the written log is checked.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(p.a(play.context).written().contains("C"));
        c.a(play.context).steps(new k(today(), 812, 31, 0.5f, 0, 0, 0f, 0, 812, 31, 0.5f, 9));
        // 812 steps, the value passed above.
        assertEquals(812, play.readings(1, 1000).get(0).getInt("step"));
    }

    @Test
    public void scanListsTheM6WatchesFoundBeforeTheTimeout() throws Exception {
        assertEquals(2, play.manager.initBleManager(play.context, 108));
        // The scan lasts 2000 ms, and both devices below are offered to every registered callback.
        play.manager.scanBluetooth(2000);
        for (android.bluetooth.BluetoothAdapter.LeScanCallback cb : shadowOf(play.adapter).getLeScanCallbacks()) {
            cb.onLeScan(DevicePlay.device(MAC, "M6-0A1B"), -60, new byte[0]);
            cb.onLeScan(DevicePlay.device("D0:5F:B8:00:00:99", "X9"), -60, new byte[0]);
        }
        // The real sleep gives the SDK's own threads time to handle the hits before 2 s of looper
        // time reaches the scan timeout.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        java.util.Map<?, ?> found = (java.util.Map<?, ?>) play.of(4).get(0).get("result");
        // Only the device named "M6-0A1B" is listed, keyed as name:MAC; "X9" is left out.
        assertEquals(java.util.Collections.singleton("M6-0A1B:" + MAC), found.keySet());
    }

    @Test
    public void watchDroppingOffFailsTheConnection() throws Exception {
        // Reporting the watch disconnected after a successful connect sends exactly one failure
        // message.
        watch(108).result(false, 19);
        assertEquals(1, play.of(3).size());
    }
}
