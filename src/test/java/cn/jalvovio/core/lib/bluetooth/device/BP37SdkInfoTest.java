/*
 * Drives the BP37 adapter by calling its SDK callbacks directly, reaching it through BleManager's
 * private deviceInfo field. DevicePlay then shows what BleManager told its observers. One test
 * delivers a full reading. Two tests cover failure paths: a monitor that never answers, and one
 * that answers with another serial number.
 */
package cn.jalvovio.core.lib.bluetooth.device;

import static org.junit.Assert.assertEquals;

import cn.jalvovio.core.lib.bluetooth.BleManager;

import com.renrifen.sdk.core.device.ConnectStatus;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** BP37 monitor (type 101). The BP SDK's registration refuses here, so the reading test begins behind it. */
@RunWith(RobolectricTestRunner.class)
public class BP37SdkInfoTest {
    static final String SN = "BP37SN0001";

    /**
     * The cast only holds after a connect of type 101 has put a BP37SdkInfo into deviceInfo.
     */
    static BP37SdkInfo adapter() throws Exception {
        Field f = BleManager.class.getDeclaredField("deviceInfo");
        f.setAccessible(true);
        return (BP37SdkInfo) f.get(BleManager.getInstance());
    }

    @Test
    public void pressureReachesTheSdk() throws Exception {
        DevicePlay play = new DevicePlay();
        assertEquals(2, play.connect(101, SN));
        BP37SdkInfo bp = adapter();
        // The serial matches SN, so this status counts as the monitor being found and ready.
        bp.onConnectStatusChanged(ConnectStatus.STATUS_MEASURE_PREPARED, SN);
        DevicePlay.idle();
        bp.onResultDataChanged(128, 82, 70);
        JSONObject r = play.readings(3, 1000).get(0);
        assertEquals(128, r.getInt("gaoya"));
        assertEquals(82, r.getInt("diya"));
        assertEquals(70, r.getInt("xinlv"));
        // Exactly one connected message, so the prepared status was not reported twice.
        assertEquals(1, play.of(1).size());
    }

    @Test
    public void monitorThatNeverAnswersFailsTheConnect() throws Exception {
        DevicePlay play = new DevicePlay();
        play.connect(101, SN);
        // 39 s of looper time passes without a failure, and 5 s more bring exactly one, so the
        // connect timeout lies between 39 and 44 s.
        ShadowLooper.idleMainLooper(39, TimeUnit.SECONDS);
        assertEquals(0, play.of(3).size());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, play.of(3).size());
    }

    @Test
    public void monitorWithAnotherSerialFailsTheConnect() throws Exception {
        DevicePlay play = new DevicePlay();
        play.connect(101, SN);
        // A ready status from a different serial is ignored: no connected message follows, and the
        // timeout still fails the connect within 44 s.
        adapter().onConnectStatusChanged(ConnectStatus.STATUS_MEASURE_PREPARED, "BP37SN0002");
        ShadowLooper.idleMainLooper(44, TimeUnit.SECONDS);
        assertEquals(0, play.of(1).size());
        assertEquals(1, play.of(3).size());
    }
}
