package cn.jalvovio.core.lib.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysavia.band.AsyncGattShadow;
import com.cysavia.band.FakeBand;
import com.cysavia.band.ble.BleUuids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The SpO2 band (device type 113) as the health SDK drives it: scan, connect, PIN, live readings to its observers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AsyncGattShadow.class)
public class BandThroughRegistryTest {

	@Test
	public void bandFoundConnectedWithPinStreamsSpo2PulseAndSport() {
		FakeBand band = new FakeBand();
		final List<String> seen = new ArrayList<String>();
		BleManager ble = BleManager.getInstance();
		ble.addObserver((o, arg) -> {
			HashMap<?, ?> msg = (HashMap<?, ?>) arg;
			seen.add(msg.get("what") + (msg.containsKey("dataValue") ? " " + msg.get("dataValue") : ""));
		});
		assertEquals(2, ble.initBleManager(RuntimeEnvironment.getApplication(), 113));
		ble.connectDevice(FakeBand.MAC);
		band.advertise();
		band.acceptConnection();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals("3456", new String(FakeBand.written(BleUuids.PASSWORD_CHARACTERISTIC)).replace("0000", ""));
		band.send(BleUuids.PASSWORD_SERVICE, BleUuids.AUTH_STATE_CHARACTERISTIC, new byte[] { 1 });

		band.send(BleUuids.MEASURE_SERVICE, BleUuids.MEASURE_DATA_CHARACTERISTIC, FakeBand.measure(2, "97"));
		band.send(BleUuids.MEASURE_SERVICE, BleUuids.MEASURE_DATA_CHARACTERISTIC, FakeBand.measure(3, "66"));
		band.send(BleUuids.MODE_SERVICE, BleUuids.MODE_CHARACTERISTIC, "\u0000\u000e1812#240#30.5#".getBytes());

		assertEquals("[1, 5, 2, 6 {\"deviceType\":9,\"spO2\":97,\"heartRate\":0}, "
				+ "6 {\"deviceType\":9,\"spO2\":97,\"heartRate\":66}, "
				+ "6 {\"deviceType\":1,\"step\":812,\"calorie\":40,\"dist\":0.5}]", seen.toString());
		ble.disConnected();
	}
}
