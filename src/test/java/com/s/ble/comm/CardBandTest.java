/*
 * Runs the band SDK against a FakeBand that answers each command type with a payload computed from
 * the request. The tests check connection through the handshake, band commands, the ciphered link,
 * timeouts and reconnection. setUp starts MeldavexSdk, collects connection states in a queue and
 * registers the handshake answers; the tests add or replace answers, connect through connect() and
 * wait for states with awaitStatus(). tearDown cancels pending commands and disconnects, then
 * waits up to five seconds for BleManager2 to clear its device before resetting it to idle, so
 * each test starts from an idle link.
 */
package com.s.ble.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import com.meldavex.ble.command.BleCommand;
import com.meldavex.ble.command.CmdTransceiver;
import com.s.a.a.d.b.command.VersionReq;
import com.s.a.f.MeldavexSdk;
import com.s.a.f.b.sleep.model.SleepData;
import com.s.a.util.HexUtil;
import com.s.device.api.DeviceApi;
import com.s.lib.api.MeldavexDevice;
import com.s.app.ble.comm.state.impl.WaitState;
import com.s.lib.api.service.apdu.model.ApduResponse;
import com.s.lib.api.service.apdu.model.ScanEntry;
import com.s.lib.api.service.apdu.model.ScanEntryResponse;
import com.s.lib.api.service.ble.MeldavexManager;
import android.os.Looper;
import cn.jalvovio.core.lib.bluetooth.BleManager;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The band played through the GATT shadow: connect through the handshake, band commands, drop and reconnect. */
@RunWith(RobolectricTestRunner.class)
public class CardBandTest {
    private static final String MAC = "C0:11:22:33:44:55";

    /** The fake clock starts again for every test; the connect throttle remembers the last start. */
    private static int runs;

    /**
     * A new band is made for each test, since JUnit creates a new instance for every test method.
     */
    private final FakeBand band = new FakeBand();
    /**
     * Holds connection states from the listener in arrival order; awaitStatus() takes them from
     * here.
     */
    private final BlockingQueue<Integer> status = new LinkedBlockingQueue<>();
    private MeldavexManager manager;
    private DeviceApi api;

    private static byte[] hex(String s) {
        return HexUtil.hexToBytes(s);
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864512030000001");
        MeldavexSdk.init(app);
        FakeBand.bluetoothOn();
        manager = MeldavexSdk.get().getManager();
        api = MeldavexSdk.get().getDeviceApi();
        manager.setConnectionListener(status::add);
        // Each test moves the clock on by one minute more than the test before it did (1, 2, 3 and
        // so on), so its clock reads later than where the previous test began.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(++runs));
        // Each answer maps a command type to a function from the request payload to the reply
        // payload. The serial given here matches the one knownBand() carries.
        band.answer(0x0A, p -> "1.60".getBytes())          // handshake: protocol version
                .answer(0x19, p -> "A2B34567".getBytes())   // serial number
                .answer(0x16, p -> new byte[] {1})          // pairing confirmed on the band
                .answer(0x1A, p -> "v1.71\0".getBytes())   // firmware version
                .answer(0x06, p -> new byte[0]);            // time sync
    }

    @After
    public void tearDown() throws Exception {
        // Pending commands are cancelled both before the disconnect and again after the reset.
        CmdTransceiver.getInstance().cancelAllPending();
        // the cleanup runs on the SDK's pool and ends by clearing the device
        manager.disconnect();
        // This allows up to 100 waits of 50 ms, five seconds in all.
        for (int i = 0; i < 100 && BleManager2.getDevice() != null; i++) {
            Thread.sleep(50);
        }
        BleManager2.getInstance().resetToIdle();
        CmdTransceiver.getInstance().cancelAllPending();
    }

    /**
     * Type 4 and serial A2B34567 match what the band reports during the handshake.
     */
    private MeldavexDevice knownBand() {
        MeldavexDevice d = new MeldavexDevice();
        d.setMac(MAC);
        d.setName("W2");
        d.setType(4);
        d.setSn("A2B34567");
        return d;
    }

    private void connect() throws Exception {
        manager.connect(knownBand());
        band.powerOn();
        awaitStatus(1);
        assertEquals(1, manager.getConnectionState());
    }

    private void awaitStatus(int wanted) throws InterruptedException {
        Integer st = -1;
        // Discards other states until the wanted one arrives; starting at -1 makes the loop run at
        // least once. A 10 s poll that returns nothing ends the loop with null, and the assertion
        // then reports the current state class and link state.
        while (st != null && st != wanted) {
            st = status.poll(10, TimeUnit.SECONDS);
        }
        assertEquals("state " + BleManager2.getInstance().getConnState().getClass().getSimpleName()
                + ", link " + manager.getConnectionState(), Integer.valueOf(wanted), st);
    }

    /** Run and walk records (2000 and 1000 steps) and one sleep record of twelve samples. */
    private void answerSteps() {
        // The run record's D0 07 is 0x07D0 = 2000 steps and the walk record's E8 03 is 0x03E8 =
        // 1000 steps. A request whose first byte is 0xE1 gets the run records.
        band.answer(0x03, p -> p[0] == (byte) 0xE1 ? hex("010500D0070000")   // run records
                        : hex("010600E8030000"))                                 // walk records
                .answer(0x17, p -> p[3] == 0 ? hex("A0B1C201" + "0C00")          // sleep: minutes, then samples
                        : hex("A0B1C201" + "0C00" + "000102000300040102000100"));
    }

    @Test
    public void bandCommandsAfterConnect() throws Exception {
        answerSteps();
        band.answer(0x01, p -> new byte[0])                                   // call reminder
                .answer(0x00, p -> new byte[] {1})                                // SMS page taken
                .answer(0x0C, p -> new byte[0])                                   // text push
                .answer(0x1D, p -> new byte[] {80})                               // battery
                .answer(0x1B, p -> new byte[0])                                   // device name
                .answer(0x08, p -> p[0] == (byte) 0xFB ? hex("FBFBF5FF")          // card channel opened
                        : new byte[] {p[1], 0x6F, 0x00, (byte) 0x90, 0x00});      // APDU answer: INS, data, SW
        connect();

        assertEquals(0, api.setTime().getStatus());
        ScanEntryResponse steps = api.getPedometer(1);
        assertEquals(0, steps.getStatus());
        ScanEntry day = steps.getEntries().get(0);
        // The ScanEntry carries run steps in rssi and walk steps in type, with major 1 as the
        // mode.
        assertEquals(2000, day.getRssi());
        assertEquals(1000, day.getType());
        assertEquals(1, day.getMajor());
        // Using the per-step values of CardCalcTest: 2000 × 0.00105 + 1000 × 0.0007 = 2.1 + 0.7 =
        // 2.8.
        assertEquals(2.8f, MeldavexSdk.get().getExerciseCalculator().calculate(day, 170, 60).getDistance(), 0.05f);
        SleepData sleep = MeldavexSdk.get().getSleepAnalyzer().analyze(api.getSleepData());
        assertEquals(0, sleep.getResultCode());
        // The 12 sample bytes from answerSteps() arrive intact.
        assertEquals(12, sleep.getRawData().length);
        assertTrue(sleep.getTotalTime() > 0);
        assertEquals(0, api.setCallReminder("12:30", "10086", "Mum").getStatus());
        assertEquals(0, api.sendSmsPage(1, 1, 1, "See you at 8").getStatus());
        BlockingQueue<Integer> sms = new LinkedBlockingQueue<>();
        api.registerSmsRemindListener(sms::add);
        // An unsolicited frame of type 0x00, sequence 0 and payload 2, whose 2 reaches the SMS
        // listener.
        band.send(0x00, 0, new byte[] {2});                                    // the band reports the SMS read
        assertEquals(Integer.valueOf(2), sms.poll(5, TimeUnit.SECONDS));
        assertEquals(0, api.setEventReminder(System.currentTimeMillis(), "Meeting").getStatus());
        assertEquals(80, api.getBattery().getValue());
        assertEquals(0, api.setDeviceName("MyBand").getStatus());
        // The band's v1.71 with its trailing zero byte comes back as 1.71.
        assertEquals("1.71", api.getFirmwareVersion().getText());
        assertEquals(0, MeldavexSdk.get().getApduService().openChannel().getStatus());
        // For 00A4040000 the band answers A4 6F 00 90 00; the SDK leaves out the echoed A4, which
        // gives 6F009000.
        assertEquals("6F009000", MeldavexSdk.get().getApduService().sendApdu("00A4040000").getResponseList().get(0));
    }

    @Test
    public void healthSdkReadsStepsAndSleep() throws Exception {
        answerSteps();
        connect();
        List<String> data = new CopyOnWriteArrayList<>();
        // Keeps only the messages that carry a dataValue entry.
        Observer observer = (o, msg) -> {
            Object json = ((Map<?, ?>) msg).get("dataValue");
            if (json != null) {
                data.add((String) json);
            }
        };
        BleManager health = BleManager.getInstance();
        health.addObserver(observer);
        assertEquals(2, health.initBleManager(RuntimeEnvironment.getApplication(), 111));
        health.setUserData(1, 170, "1990-01-01", 35, 60);
        health.connectDevice(MAC);
        // Runs up to 100 rounds of idling the main looper and sleeping 100 ms, until both steps
        // and sleep have arrived.
        for (int i = 0; i < 100 && data.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        health.deleteObserver(observer);
        JSONObject steps = new JSONObject(data.get(0));
        // Steps and distance are the sums of the run and walk records: 2000 + 1000 = 3000 steps,
        // and 2.8 as above.
        assertEquals("3000", steps.getString("step"));
        assertEquals("2.8", steps.getString("dist"));
        JSONObject sleep = new JSONObject(data.get(1));
        assertEquals(2, sleep.getInt("deviceType"));
        assertTrue(sleep.getInt("duration") > 0);
    }

    /** The band recovers the session key from the safe-pairing payload with its key seed (a placeholder here too). */
    private static boolean sessionKeyIn(byte[] p) {
        byte[] seed = "REPLACE_WITH_DEFAULT_KEY_SEED".getBytes();
        byte[] key = BleManager2.getSessionKey();
        // Payload byte 0 is the mode. From byte 1 on, each byte XOR the matching seed byte must
        // equal the session key byte, with the key repeating when it is shorter than the seed.
        for (int i = 0; i < seed.length; i++) {
            if ((p[1 + i] ^ seed[i]) != key[i % key.length]) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void cipheredLinkFromProtocol170() throws Exception {
        // The band takes the current session key as the handshake starts, and replies with
        // protocol 1.70.
        band.answer(0x0A, p -> {
            band.key = BleManager2.getSessionKey();
            return "1.70".getBytes();
        }).answer(0x16, p -> p[0] == 4 && sessionKeyIn(p) ? hex("040000") : null)  // safe pairing accepted
                .answer(0x06, p -> p[0] == 0x20 ? new byte[0] : null)               // time arrives deciphered
                .answer(0x1D, p -> new byte[] {64});
        connect();
        // The band's time answer is non-null only when the payload it sees starts with 0x20, which
        // is the first year byte when the year is written as in CardFramesTest.
        assertEquals(0, api.setTime().getStatus());
        assertEquals(64, api.getBattery().getValue());
    }

    @Test
    public void connectedDeviceKeepsItsKey() throws Exception {
        MeldavexDevice d = knownBand();
        d.setKey("K-1");
        manager.connect(d);
        band.powerOn();
        awaitStatus(1);
        // The key set before connect is still on the device that the manager reports.
        assertEquals("K-1", manager.getDevice().getKey());
    }

    @Test
    public void unansweredCommandTimesOut() throws Exception {
        connect();
        // With the firmware-version answer removed, the band stays silent to this request.
        band.replies.remove((byte) 0x1A);
        VersionReq req = new VersionReq();
        // With no retries, a single 3.5 s wait decides the outcome.
        req.setRetries(0);
        req.setTimeoutMs(3500);
        assertNull(req.sendSync());
        assertEquals(BleCommand.CODE_TIMEOUT, req.getSendCode());
    }

    @Test
    public void reconnectsAfterDrop() throws Exception {
        connect();
        band.drop();
        awaitStatus(0);
        // While the link is down, the command fails with -1004.
        assertEquals(-1004, api.setTime().getStatus());
        // There is no new connect() call: the SDK links again by itself once the band is back.
        band.powerOn();
        awaitStatus(1);
        assertEquals(0, api.setTime().getStatus());
    }

    @Test
    public void turnToFastOnBoundBand() throws Exception {
        band.answer(0x57, p -> new byte[] {0});                                 // speed request: fast
        connect();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));                     // past the connect throttle
        // Runs on another thread so the test can power the band back on while turnToFast waits.
        Future<ApduResponse> fast = CompletableFuture.supplyAsync(() -> MeldavexSdk.get().getApduService().turnToFast());
        // Allows up to 600 × 50 ms = 30 s for the SDK to reach WaitState.
        for (int i = 0; i < 600 && !(BleManager2.getInstance().getConnState() instanceof WaitState); i++) {
            Thread.sleep(50);                                                   // the SDK drops the link and reconnects
        }
        band.powerOn();
        // The result arrives once the link has been re-established.
        assertEquals(0, fast.get(60, TimeUnit.SECONDS).getStatus());
    }
}
