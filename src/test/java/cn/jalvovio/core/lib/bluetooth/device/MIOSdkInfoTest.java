/*
 * Before connecting, a watch is scripted at MAC through l.playWatch. The test then connects type
 * 107 and delivers a scan hit by calling every LE scan callback the SDK registered. The first test
 * checks the connected message and the step and heart-rate readings. The second checks that a
 * later scanBluetooth posts one what-4 list. The @After method removes the scripted watch.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.lorberia.sdk.ble.device.l;
import com.lorberia.sdk.ble.device.o;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** MIO watch (type 107): found by its MAC, connected, today's activity and the history heart rate reach the SDK. */
@RunWith(RobolectricTestRunner.class)
public class MIOSdkInfoTest {
    static final String MAC = "E4:A1:70:00:00:07";

    @After
    public void away() {
        l.playWatch(MAC, null);
    }

    @Test
    public void activityAndHeartRateReachTheSdk() throws Exception {
        l.Watch watch = new l.Watch();
        watch.today = new o.c(6012, 4300, 1234, 5678);
        watch.alpha2 = new o.g();
        watch.alpha2.a = new o.x();
        watch.alpha2.a.j = 68;
        l.playWatch(MAC, watch);
        DevicePlay play = new DevicePlay();
        assertEquals(2, play.connect(107, MAC));
        // Each registered callback gets a device at MAC named "MIO ALPHA2", with RSSI -55 and an
        // empty scan record.
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(play.adapter).getLeScanCallbacks()) {
            cb.onLeScan(DevicePlay.device(MAC, "MIO ALPHA2"), -55, new byte[0]);
        }
        DevicePlay.idle();
        // Finding the watch by its MAC leads to exactly one connected message.
        assertEquals(1, play.of(1).size());

        JSONObject steps = play.readings(1, 3000).get(0);
        assertEquals(6012, steps.getInt("step"));
        assertEquals(4300, steps.getInt("dist"));
        // The calorie text is derived by the SDK; the test fixes "6.9" for this watch.
        assertEquals("6.9", steps.getString("calorie"));
        // The heart-rate reading is given up to 6 s, twice the wait for steps.
        JSONObject heart = play.readings(8, 6000).get(0);
        assertEquals(68, heart.getInt("HeartRate"));
    }

    @Test
    public void scanAfterAFoundWatchReportsItsList() throws Exception {
        DevicePlay play = new DevicePlay();
        play.connect(107, MAC);
        for (BluetoothAdapter.LeScanCallback cb : shadowOf(play.adapter).getLeScanCallbacks()) {
            cb.onLeScan(DevicePlay.device(MAC, "MIO ALPHA2"), -55, new byte[0]);
        }
        DevicePlay.idle();
        // The scan lasts 1000 ms; idling 1 s of looper time reaches its end, which posts exactly
        // one what-4 list.
        play.manager.scanBluetooth(1000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, play.of(4).size());
    }
}
