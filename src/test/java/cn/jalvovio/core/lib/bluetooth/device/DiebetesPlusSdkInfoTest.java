/*
 * Reaches the GlucoseScanner held in the adapter's mDiebetesPlusService and hands it to MatePlay,
 * which acts as the reader and sends text notifications. The first test checks the converted
 * reading, its time, the single services message, and that stopping the scan ends the connected
 * state. The second test checks that a scan reports the reader's address as the id of a what-8
 * message.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertEquals;

import cn.jalvovio.core.lib.bluetooth.BleManager;

import com.sdk.glucose.GlucoseScanner;
import com.sdk.glucose.MatePlay;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Tang+" glucose reader (type 102): the reader's newest record reaches the SDK as mmol/L. */
@RunWith(RobolectricTestRunner.class)
public class DiebetesPlusSdkInfoTest {

    /**
     * Only fields declared on the object's own runtime class are found, not inherited ones.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void glucoseReadingReachesTheSdk() throws Exception {
        DevicePlay play = new DevicePlay();
        assertEquals(2, play.connect(102, ""));
        GlucoseScanner scanner = (GlucoseScanner) field(field(BleManager.getInstance(), "deviceInfo"), "mDiebetesPlusService");
        MatePlay mate = new MatePlay(play.adapter, scanner, "Glucometer Mate", "GLU Mate V2");
        mate.startDownload();
        DevicePlay.idle();
        // The notifications go in this order. The record's "0563" comes back as "5.63", and
        // "240101.083000" comes back as the time parsed below.
        mate.notify("rn.1");
        mate.notify("r.0563.240101.083000");
        mate.notify(4);

        JSONObject r = play.readings(4, 5000).get(0);
        assertEquals("5.63", r.getString("glucoseValue"));
        // The expected time is parsed in the default time zone, so the reading's time must be
        // local epoch milliseconds.
        assertEquals(new SimpleDateFormat("yyMMddHHmmss").parse("240101083000").getTime(), r.getLong("time"));
        // Exactly one services message was sent.
        assertEquals(1, play.of(2).size());

        play.manager.stopScanBluetooth();                // a stopped reader no longer counts as connected
        assertEquals(0, play.manager.checkDeviceConnect(102));
    }

    @Test
    public void scanReportsTheReaderAddressAsId() throws Exception {
        DevicePlay play = new DevicePlay();
        assertEquals(2, play.manager.initBleManager(play.context, 102));
        play.manager.scanBluetooth(40000);
        GlucoseScanner scanner = (GlucoseScanner) field(field(BleManager.getInstance(), "deviceInfo"), "mDiebetesPlusService");
        new MatePlay(play.adapter, scanner, "Glucometer Mate", "GLU Mate V2");
        // Polls for up to 200 × 10 ms; each of() call idles the main looper, so results posted
        // from the scan are delivered between sleeps.
        for (int i = 0; i < 200 && play.of(8).isEmpty(); i++) Thread.sleep(10);
        // The what-8 result is a map, and its id entry is the address MatePlay's reader uses.
        assertEquals("11:22:33:44:55:66", ((java.util.Map<?, ?>) play.of(8).get(0).get("result")).get("id"));
    }
}
