package cn.jalvovio.core.lib.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cysavia.band.FakeBand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.StandInServer;

/**
 * The SpO2 band (device type 113) as the health SDK drives it: its band SDK's licence is refused (the SDK releases
 * itself), so the band found by the scan is not connected and the page is told the connection failed.
 */
@RunWith(RobolectricTestRunner.class)
public class BandThroughRegistryTest {

	@Test
	public void refusedBandLicenceKeepsTheFoundBandFromConnecting() throws Exception {
		StandInServer.start();
		FakeBand band = new FakeBand();
		final List<String> seen = new ArrayList<String>();
		BleManager ble = BleManager.getInstance();
		ble.addObserver((o, arg) -> seen.add(String.valueOf(((HashMap<?, ?>) arg).get("what"))));
		assertEquals(2, ble.initBleManager(RuntimeEnvironment.getApplication(), 113));
		ble.connectDevice(FakeBand.MAC); // the SDK is started, and asked for its licence, again
		LicenceChecksTest.await(() -> ShadowLog.getLogsForTag("YwkSPO2HSdkInfo").stream()
				.filter(l -> l.msg.equals("初始化失败!")).count() >= 2);
		band.advertise();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[3]", seen.toString()); // what 3: the connection failed
		assertTrue(shadowOf(FakeBand.adapter().getRemoteDevice(FakeBand.MAC)).getBluetoothGatts().isEmpty());
		ble.disConnected();
	}
}
