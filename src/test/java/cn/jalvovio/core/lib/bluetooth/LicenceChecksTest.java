/*
 * Two tests run device SDKs against StandInServer and check what a refused licence leaves behind.
 * For the band SDK, initialize reports -1 and a later connect throws. For the BP SDK, registration
 * shows a 403 toast, stores no registered flag, and connectDevice registers no receiver for
 * discovery results. The static await helper is package-visible so that BandThroughRegistryTest
 * can poll with it too.
 */
package cn.jalvovio.core.lib.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Looper;

import com.cysavia.band.FakeBand;
import com.cysavia.band.manager.BandManager;
import com.cysavia.band.bean.HealthRecord;
import com.health.sdk.core.settings.SettingsStore;
import com.k.a.core.ApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.StandInServer;

/** The device SDKs' licence checks ask the stand-in server, which always refuses. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LicenceChecksTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Checks the condition before the deadline, so a condition that is already true returns at
	 * once. Otherwise it polls every 10 ms for up to 15 s of wall time and fails with "timed out"
	 * once the deadline passes.
	 */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// SDK callbacks posted to the main looper run only when it is idled, so without this a
			// condition fed by them would never turn true.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void bandSdkAuthIsRefusedAndTheSdkReleasesItself() throws Exception {
		StandInServer.start();
		// Constructed only for what its constructor sets up; the instance is not kept.
		new FakeBand();
		final List<Integer> results = new ArrayList<Integer>();
		// The SDK answers initialize asynchronously through the callback, so the test waits for
		// the first entry before asserting.
		BandManager.getInstance().initialize(app, "cysavia", results::add);
		await(() -> !results.isEmpty());
		// Exactly one result arrived, and it is -1.
		assertEquals("[-1]", results.toString());
		HealthRecord record = new HealthRecord();
		record.setMacAddress(FakeBand.MAC);
		try {
			// The connect must throw; reaching fail means the refused licence did not stop the
			// connect.
			BandManager.getInstance().connectDevice(record, state -> results.add(state));
			fail("connected past the refused licence");
		} catch (IllegalStateException released) {
			assertEquals("上下文为null异常,未初始化!", released.getMessage());
		}
	}

	@Test
	public void bpRegistrationIsRefusedSoTheMeterNeverStarts() throws Exception {
		StandInServer.start();
		new FakeBand();
		Bundle meta = new Bundle();
		// Gives the registration a key and a secret in the application's meta-data; the values are
		// plain test strings.
		meta.putString("37mhealth_app_key", "test-key");
		meta.putString("37mhealth_app_secret", "test-secret");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		// Clears ApiManager's static instance so that the next use builds a new one that sees this
		// meta-data rather than one kept from an earlier test in the same JVM.
		Field instance = ApiManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);

		BleManager ble = BleManager.getInstance();
		assertEquals(2, ble.initBleManager(app, 101));
		// The registration reply comes back off the main thread, so the test waits for the toast
		// before comparing its text.
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("初始化失败:{\"code\":403,\"msg\":\"checkAppkey: app key not registered\"}",
				ShadowToast.getTextOfLatestToast());
		// An empty flag means the refused registration stored nothing.
		assertEquals("", SettingsStore.getInstance(app).getRegisteredFlag(app));

		// With the meter never started, connecting must not begin a Bluetooth discovery; the loop
		// below checks every registered receiver for ACTION_FOUND.
		ble.connectDevice("");
		shadowOf(Looper.getMainLooper()).idle();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			assertTrue(!w.getIntentFilter().hasAction(BluetoothDevice.ACTION_FOUND));
		}
	}
}
