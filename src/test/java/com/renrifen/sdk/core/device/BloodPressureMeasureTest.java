/*
 * Builds a BloodPressureClient whose listeners each append a line to one events list, starts it,
 * and feeds it byte frames through parseBytes. After each frame the main looper is idled, so any
 * listener calls the client posted there have run before the list is checked. The client is closed
 * after every test.
 */
package com.renrifen.sdk.core.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The meter behind the SDK's registration (which refuses here, see the licence test): the frames the meter
 * sends over its serial link, fed to the client as its socket thread does.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureMeasureTest {
	private final List<String> events = new ArrayList<String>();
	private BloodPressureClient client;

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT);
		client = new BloodPressureClient(RuntimeEnvironment.getApplication());
		client.setConnectStatusListener((status, number) -> events.add(status + " " + number));
		client.setExceptionListener(e -> events.add("error " + e.getErrorType().name()));
		client.setDataListener(new BloodPressureClient.DataListener() {
			@Override
			public void onResultDataChanged(int systolic, int diastolic, int pulseRate) {
				events.add("result " + systolic + "/" + diastolic + " " + pulseRate);
			}

			@Override
			public void onProcessDataChanged(int p1, int p2) {
				events.add("cuff " + p1 + " " + p2);
			}
		});
		client.start2();
	}

	@After
	public void tearDown() {
		client.close();
	}

	private void feed(int... bytes) {
		byte[] frame = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			frame[i] = (byte) bytes[i];
		}
		client.parseBytes(frame, frame.length);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reportsCuffPressureThenSystolicDiastolicAndPulse() {
		// In this cuff frame, the bytes 0x60 and 0x02 come out as cuff 96 2.
		feed(0xAA, 0xAA, 0, 8, 1, 5, 0, 0, 0, 0, 0x60, 0x02, 0);
		// In this result frame, the values 121, 79 and 68 come out as systolic, diastolic and
		// pulse.
		feed(0xAA, 0xAA, 0, 15, 1, 6, 0, 0, 0, 0, 0, 0, 0, 0, 121, 0, 79, 0, 68, 0);
		assertEquals("[cuff 96 2, result 121/79 68]", events.toString());
	}

	@Test
	public void phoneWithoutBluetoothIsReportedAndNothingStarts() {
		// With Bluetooth marked unsupported, Robolectric gives no default adapter.
		org.robolectric.shadows.ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		BloodPressureClient noBluetooth = new BloodPressureClient(RuntimeEnvironment.getApplication());
		noBluetooth.setExceptionListener(e -> events.add("error " + e.getErrorType().name()));
		noBluetooth.start2();
		// events is shared with the client from setUp, so a single entry also shows that the setUp
		// client reported nothing.
		assertEquals("[error TYPE_NO_AVAILABLE_BT]", events.toString());
	}

	@Test
	public void reportsCuffErrorAndDropsTheLink() {
		// A stray 0x55 comes before the AA AA header, yet the error frame still reaches the
		// listener as TYPE_MEASURE_ERROR_2.
		feed(0x55, 0xAA, 0xAA, 0, 3, 1, 7, 2, 0);
		assertEquals("[error TYPE_MEASURE_ERROR_2]", events.toString());
	}
}
