/*
 * Before each test, a band scripted through LDLKLBandControllerAdapter.playBand is placed at MAC.
 * It holds yesterday's sleep in history slot 1, today's sleep and sport records, and a heart rate.
 * Tests connect type 105 and read the JSON readings by deviceType: 8 for heart rate, 2 for sleep,
 * 1 for steps. Several tests replace the band before connecting to vary the data. After each test
 * the band is removed, the singleton is disconnected, and the test pauses for the SDK's threads.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertEquals;

import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord.LDSleepRecordItem;
import com.landicorp.android.landibandb3sdk.bean.LDSleepRecord.LDSleepStatus;
import com.landicorp.android.landibandb3sdk.bean.LDSportRecord;
import com.landicorp.android.ldlklsdkcontroller.LDLKLBandControllerAdapter;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lakala B3 band (type 105) through the Landi SDK: sleep, steps and heart rate reach the SDK. */
@RunWith(RobolectricTestRunner.class)
public class LakalaMeSdkInfoTest {
    static final String MAC = "F0:13:C3:00:00:B3";
    DevicePlay play;

    @Before
    public void band() {
        // y is yesterday; Calendar.MONTH counts from 0, hence the + 1 for the record's month.
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DAY_OF_MONTH, -1);
        LDLKLBandControllerAdapter.Band band = new LDLKLBandControllerAdapter.Band();
        // Yesterday holds 22:00–23:30 light (5400 s) and 18:00–19:00 deep. Only the light span
        // shows up in the totals below.
        band.history.put(1, new LDSleepRecord(y.get(Calendar.MONTH) + 1, y.get(Calendar.DAY_OF_MONTH))
                .add(new LDSleepRecordItem(22, 0, 23, 30, LDSleepStatus.SLEEP_STATUS_LIGHT))
                .add(new LDSleepRecordItem(18, 0, 19, 0, LDSleepStatus.SLEEP_STATUS_DEEP)));
        // Today holds 0:00–2:00 deep (7200 s), 2:00–3:15 light (4500 s) and 3:15–3:25 awake (600
        // s).
        band.currentSleep = new LDSleepRecord(0, 0)
                .add(new LDSleepRecordItem(0, 0, 2, 0, LDSleepStatus.SLEEP_STATUS_DEEP))
                .add(new LDSleepRecordItem(2, 0, 3, 15, LDSleepStatus.SLEEP_STATUS_LIGHT))
                .add(new LDSleepRecordItem(3, 15, 3, 25, LDSleepStatus.SLEEP_STATUS_AWAKE));
        // The sport record's two entries sum to 1000 + 200 + 500 + 0 = 1700 steps.
        band.currentSport = new LDSportRecord(2026, 3, 7).add(1000, 200).add(500, 0);
        band.heartRate = 72;
        LDLKLBandControllerAdapter.playBand(MAC, band);
        play = new DevicePlay();
    }

    @After
    public void away() throws InterruptedException {
        // Passing null removes the scripted band.
        LDLKLBandControllerAdapter.playBand(MAC, null);
        // the band's reads run on the SDK's own threads: let them end before the next test listens
        cn.jalvovio.core.lib.bluetooth.BleManager.getInstance().disConnected();
        Thread.sleep(500);
    }

    /**
     * Waits up to 3 s for a first reading of the type, then polls for up to 150 × 20 ms more until
     * count readings have come. It returns whatever it has, so a caller's get(0) fails with an
     * index error when nothing came.
     */
    List<JSONObject> sync(int deviceType, int count) throws Exception {
        List<JSONObject> got = play.readings(deviceType, 3000);
        for (int i = 0; i < 150 && got.size() < count; i++) {
            Thread.sleep(20);
            got = play.readings(deviceType, 0);
        }
        return got;
    }

    @Test
    public void bandDataReachesTheSdk() throws Exception {
        assertEquals(2, play.connect(105, MAC));
        JSONObject heart = sync(8, 1).get(0);
        assertEquals(72, heart.getInt("HeartRate"));
        JSONObject sleep = sync(2, 1).get(0);
        // deepSleep is today's 7200 s only; yesterday's 18:00–19:00 deep span is not counted.
        assertEquals(7200, sleep.getInt("deepSleep"));
        // lightSleep is today's 2:00–3:15 (4500 s) plus yesterday's 22:00–23:30 (5400 s).
        assertEquals(4500 + 5400, sleep.getInt("lightSleep"));
        // The 600 s awake span is reported as takeOff.
        assertEquals(600, sleep.getInt("takeOff"));
        JSONObject steps = sync(1, 1).get(0);
        assertEquals(1700, steps.getInt("step"));
        // dist is derived by the adapter; the test fixes 1190 for these 1700 steps and the body
        // set in connect.
        assertEquals(1190, steps.getInt("dist"));
        // startMinutes is the sport record's date, with two-digit month and day.
        assertEquals("2026-03-07", steps.getString("startMinutes"));
    }

    @Test
    public void sportCalorieIsFromAllSteps() throws Exception {
        play.connect(105, MAC);
        // the body set by DevicePlay.connect, and both walk and run steps of the record
        int kcal = new LDLKLBandControllerAdapter(play.context).getCalorie(1, 175, 70, 34, 1700, 0);
        // The reading's calorie equals what getCalorie returns for all 1700 steps.
        assertEquals(kcal, sync(1, 1).get(0).getInt("calorie"));
    }

    @Test
    public void secondSyncDoesNotCountYesterdayTwice() throws Exception {
        play.connect(105, MAC);
        sync(8, 1);
        // A second connect syncs again, and sync waits for the second sleep reading.
        play.manager.connectDevice(MAC);
        List<JSONObject> sleep = sync(2, 2);
        assertEquals(2, sleep.size());
        // Equal lightSleep in both readings shows that yesterday's history was not added again on
        // the second sync.
        assertEquals(sleep.get(0).getInt("lightSleep"), sleep.get(1).getInt("lightSleep"));
    }

    @Test
    public void bandOutOfRangeFailsTheConnect() throws Exception {
        // With no band scripted at MAC, the connect must fail; the loop polls up to 100 × 20 ms
        // for it.
        LDLKLBandControllerAdapter.playBand(MAC, null);
        play.connect(105, MAC);
        for (int i = 0; i < 100 && play.of(3).isEmpty(); i++) Thread.sleep(20);
        assertEquals(1, play.of(3).size());
    }

    @Test
    public void sleepAcrossMidnightCountsOneHour() throws Exception {
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DAY_OF_MONTH, -1);
        LDLKLBandControllerAdapter.Band band = new LDLKLBandControllerAdapter.Band();
        // 23:30 to 0:30 crosses midnight and must count as 3600 s.
        band.history.put(1, new LDSleepRecord(y.get(Calendar.MONTH) + 1, y.get(Calendar.DAY_OF_MONTH))
                .add(new LDSleepRecordItem(23, 30, 0, 30, LDSleepStatus.SLEEP_STATUS_LIGHT)));
        // Today's record is empty, so only yesterday's span contributes.
        band.currentSleep = new LDSleepRecord(0, 0);
        LDLKLBandControllerAdapter.playBand(MAC, band);
        play.connect(105, MAC);
        assertEquals(3600, sync(2, 1).get(0).getInt("lightSleep"));
    }

    @Test
    public void takeOffTimeCountsInSleep() throws Exception {
        LDLKLBandControllerAdapter.Band band = new LDLKLBandControllerAdapter.Band();
        band.currentSleep = new LDSleepRecord(0, 0)
                .add(new LDSleepRecordItem(0, 0, 2, 0, LDSleepStatus.SLEEP_STATUS_DEEP))
                .add(new LDSleepRecordItem(2, 0, 2, 30, LDSleepStatus.SLEEP_STATUS_TAKE_OFF));
        LDLKLBandControllerAdapter.playBand(MAC, band);
        play.connect(105, MAC);
        JSONObject sleep = sync(2, 1).get(0);
        assertEquals(1800, sleep.getInt("takeOff"));
        // duration includes the take-off time: 7200 + 1800.
        assertEquals(7200 + 1800, sleep.getInt("duration"));
    }
}
