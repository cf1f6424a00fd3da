/*
 * Drives the sleep page the same way for a band. An M6 is bound, BleManager gets
 * BleUploadQueryTest.VendorBand under id 953, and the page is opened with that id; getApiData
 * makes the band set the shared static deviceCallback, which the test calls with a parsed night.
 * The page must show deep_time 120 with the band's number, and after the SDK uploads the night the
 * device history must contain duration 400.
 */
package cn.garrotro.sunjk.healthdata;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.garrotro.sunjk.device.DeviceTestAccess;
import cn.jalvovio.core.lib.bluetooth.BleManager;
import cn.jalvovio.core.lib.BleUploadQueryTest;
import cn.jalvovio.lib.enums.DataTypeEnum;

/** The sleep page gets a night from a band through the SDK, then the history. */
@RunWith(RobolectricTestRunner.class)
public class SleepScreenTest {

    private static String page(SleepActivity activity) {
        String url = shadowOf(activity.pageView).getLastLoadedUrl();
        return url == null ? "" : url;
    }

    @Test
    public void nightReachesThePageAndTheHistory() throws Exception {
        DeviceTestAccess.startServer();
        DeviceTestAccess.registerAndBind("sleeper", "M6", "AA:00:00:00:00:53");
        // Registers VendorBand under 953, the device_id the page is opened with.
        BleManager.register(953, BleUploadQueryTest.VendorBand.class);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Intent open = new Intent(app, SleepActivity.class).putExtra("tag", "1").putExtra("device_id", "953")
                .putExtra("device_sn", "M6").putExtra("device_no", "AA:00:00:00:00:53").putExtra("device_name", "M6 手表")
                .putExtra("link_type", 1);
        final SleepActivity activity = Robolectric.buildActivity(SleepActivity.class, open).setup().get();

        // The callback field is static, so it is cleared first; one left from an earlier test
        // cannot end the wait.
        BleUploadQueryTest.deviceCallback = null;
        activity.getApiData("apiData"); // as sleepPage does
        DeviceTestAccess.waitFor(() -> BleUploadQueryTest.deviceCallback != null);
        // Eight hours before now: 8 * 3600 * 1000 = 28,800,000 ms.
        long fellAsleep = System.currentTimeMillis() - 8 * 3600 * 1000L;
        // deepSleep 120 is what the page check below matches as deep_time, and duration 400 what
        // the history check matches.
        BleUploadQueryTest.deviceCallback.onParseCallback(0, "{\"deviceType\":2,\"deepSleep\":120,\"lightSleep\":240,\"effectDuration\":350,\"duration\":400,"
                + "\"startMinutes\":" + fellAsleep + "}", true);
        shadowOf(Looper.getMainLooper()).idle();
        // The number check ties the shown night to the band opened with AA:00:00:00:00:53.
        DeviceTestAccess.waitFor(() -> page(activity).contains("deep_time\\\":120") && page(activity).contains("device_no\\\":\\\"AA:00:00:00:00:53"));

        DeviceTestAccess.waitForUpload("M6", "AA:00:00:00:00:53", DataTypeEnum.DATA_SLEEP); // the SDK uploads the night
        // The history query names the same sn and number as the band that sent the night.
        activity.getApiDataByDevice("{\"deviceLinkType\":\"2\",\"deviceId\":\"108\",\"deviceSn\":\"M6\",\"deviceNo\":\"AA:00:00:00:00:53\"}");
        // The history answers with an array, getAPIData("[{, holding the uploaded night.
        DeviceTestAccess.waitFor(() -> page(activity).contains("getAPIData(\"[{") && page(activity).contains("duration\\\":400"));
    }

    @After
    public void releaseDispatcher() throws Exception {
        DeviceTestAccess.releaseDispatcher();
    }
}
