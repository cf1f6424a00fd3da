/*
 * Drives HealthDataActivity through its web-view bridge: ScreenProbe.bridge returns the object
 * registered under "healthDataPage", the page answers by loading javascript URLs, and awaitCall
 * polls lastLoaded until one starts with the expected prefix. The tests cover a history query
 * answered from a reading sent to the test server, the local step count when the device source is
 * empty, a step broadcast that uploads the difference and is answered by getSteps, and a photo
 * name kept across process death through saved state. Static fields such as stepCount and
 * photoFileName are set before the activity is built so it picks them up.
 */
package cn.garrotro.sunjk.home;

import static cn.garrotro.sunjk.home.ScreenProbe.bridge;
import static cn.garrotro.sunjk.home.ScreenProbe.lastLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cn.garrotro.sunjk.support.PrefUtils;
import cn.jalvovio.core.lib.net.ApiUrls;
import cn.jalvovio.core.lib.net.HttpRequestManager;
import cn.jalvovio.lib.MiaoApplication;
import cn.jalvovio.lib.listeners.MiaoRegisterListener;
import server.AppApi;
import server.HealthApi;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HealthDataTest {

    /** Runs the main looper until the page gets a call starting with prefix; returns its argument. */
    private static String awaitCall(HealthDataActivity screen, String prefix) throws Exception {
        // Ten-second deadline, checked every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        String loaded;
        // String.valueOf turns a null load into "null", which never matches the prefix, so the
        // loop keeps waiting.
        while (!(loaded = String.valueOf(lastLoaded(screen.pageView))).startsWith(prefix)) {
            assertTrue("no " + prefix, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Drops the prefix and the last two characters, the closing quote and parenthesis:
        // javascript:getAPIData('[...]') gives [...].
        return loaded.substring(prefix.length(), loaded.length() - 2);
    }

    @Test
    public void theHistoryQueryHandsTheSdkReadingsToThePage() throws Exception {
        StandInServer server = StandInServer.start();
        // Points the SDK at the server's host and port under the /miao/ path.
        ApiUrls.setBaseUrl("http://" + server.host() + ":" + server.httpPort() + "/miao/");
        MiaoApplication.init(RuntimeEnvironment.getApplication(), HealthApi.appId(), HealthApi.appSecret());
        // A one-element array lets the anonymous listener set the flag.
        final boolean[] registered = new boolean[1];
        MiaoApplication.getMiaoHealthManager().registerUserIdentity("health-data-user", new MiaoRegisterListener() {
            @Override
            public void onSuccess() {
                registered[0] = true;
            }

            @Override
            public void onError(int code, String msg) {
                // An error throws, so the flag stays false and the loop below fails at its
                // deadline.
                throw new AssertionError(msg);
            }
        });
        HealthDataActivity screen = Robolectric.buildActivity(HealthDataActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (!registered[0]) {
            assertTrue("not registered", System.currentTimeMillis() < end);
            // The result is ignored; the call is made each turn for its effect on the page while
            // waiting.
            lastLoaded(screen.pageView);
            Thread.sleep(20);
        }
        // the band's upload of today's steps, as the SDK sends it after a Bluetooth reading
        Map<String, Object> sport = new HashMap<>();
        sport.put("device_sn", "sn-band");
        sport.put("device_no", "no-1");
        sport.put("steps", 4321);
        sport.put("distance", 2.5);
        sport.put("calories", 120.0);
        sport.put("date_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        // Posted synchronously, so the reading is stored before the page's query runs.
        HttpRequestManager.getInstance().executeSync("POST", ApiUrls.SEND_SPORT_URL, sport);

        HealthDataActivity page = bridge(screen.pageView, "healthDataPage");
        long now = System.currentTimeMillis();
        // Queries from one day before now (86,400,000 ms) to a minute after, for the band's sn and
        // number.
        page.getApiData("apiData", "sn-band", "no-1", now - 86400000L, now + 60000L, 1);
        JSONObject reading = new JSONArray(awaitCall(screen, "javascript:getAPIData('")).getJSONObject(0);
        assertEquals(4321, reading.getInt("steps"));
        assertEquals("sn-band", reading.getString("device_sn"));
    }

    @Test
    public void aPageWithoutADeviceGetsTheLocalStepCount() throws Exception {
        HealthDataActivity.stepCount = 55;
        HealthDataActivity screen = Robolectric.buildActivity(HealthDataActivity.class).setup().get();
        HealthDataActivity page = bridge(screen.pageView, "healthDataPage");
        // The "other" request followed by an empty device_source in setDatas makes the page answer
        // from stepCount 55 instead of a device.
        page.getApiData("other", "sn-band", "no-1", 0L, 1L, 1);
        page.setDatas("{\"device_source\":\"\"}");
        JSONObject local = new JSONObject(awaitCall(screen, "javascript:getAPIData('"));
        assertEquals(55, local.getInt("steps"));
        assertEquals("", local.getString("deviceTitle"));
    }

    @Test
    public void aStepTotalFromTheStepServiceIsUploadedAndAnsweredToThePage() throws Exception {
        StandInServer.start();
        PrefUtils.putString(RuntimeEnvironment.getApplication(), "userId", "step-user");
        // 20 steps are known before the page opens; the broadcast then reports a total of 120.
        HealthDataActivity.stepCount = 20;
        HealthDataActivity screen = Robolectric.buildActivity(HealthDataActivity.class).setup().get();
        // The upload is the difference, 120 - 20 = 100, while getSteps answers with the total 120.
        screen.sendBroadcast(new Intent("cn.garrotro.sunjk.step.update.finish").putExtra("stepCounts", 120));
        long end = System.currentTimeMillis() + 10000;
        JsonObject upload = null;
        while (upload == null) {
            assertTrue("no upload", System.currentTimeMillis() < end);
            lastLoaded(screen.pageView);
            // toArray copies the list so the loop never walks it while the server adds to it; the
            // last match for "step-user" wins.
            for (JsonObject sport : AppApi.get().sportData.toArray(new JsonObject[0])) {
                upload = "step-user".equals(sport.get("profileId").getAsString()) ? sport : upload;
            }
            Thread.sleep(20);
        }
        assertEquals("100", upload.get("steps").getAsString());
        HealthDataActivity page = bridge(screen.pageView, "healthDataPage");
        page.getSteps("getSteps");
        assertEquals("javascript:getStep('120')", lastLoaded(screen.pageView));
    }

    @Test
    public void aCameraPhotoStillReachesThePageAfterTheProcessDied() {
        ActivityController<HealthDataActivity> before = Robolectric.buildActivity(HealthDataActivity.class).setup();
        HealthDataActivity.photoFileName = "sunhealth1.jpg"; // named by toActivity("xiangji") as the camera opens
        Bundle state = new Bundle();
        // saveInstanceState writes the photo name into the bundle before the activity is
        // destroyed.
        before.pause().stop().saveInstanceState(state).destroy();
        // Clearing the static field leaves the bundle as the only place the name survives.
        HealthDataActivity.photoFileName = null; // a new process
        HealthDataActivity after = Robolectric.buildActivity(HealthDataActivity.class).setup(state).get();
        // Request code 1 with RESULT_OK and no data intent; the page must receive the path ending
        // in /sunhealth/sunhealth1.jpg.
        after.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(lastLoaded(after.pageView).endsWith("/sunhealth/sunhealth1.jpg')"));
    }
}
