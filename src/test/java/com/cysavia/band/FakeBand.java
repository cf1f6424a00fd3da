package com.cysavia.band;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.cysavia.band.manager.BandManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Plays an iCT band near the phone: Bluetooth on, and the band's advert fed to the band SDK's scan. */
public class FakeBand {
	public static final String MAC = "C4:7C:8D:6A:11:22";
	final Application app = RuntimeEnvironment.getApplication();

	public FakeBand() {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		adapter().enable();
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a phone
		try { // the band SDK keeps the adapter of the first test that started it; this test's is another
			Field f = BandManager.class.getDeclaredField("bluetoothAdapter");
			f.setAccessible(true);
			f.set(BandManager.getInstance(), adapter());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	/** The band's advert reaches the scan: name, service 0x2311, serial 100023456 in the maker data. */
	public void advertise() {
		byte[] advert = { 4, 0x09, 'i', 'C', 'T', 3, 0x03, 0x11, 0x23, 5, (byte) 0xFF, 0x05, (byte) 0xF6, 0x3C,
				(byte) 0xA0, 0, 0, 0 };
		shadowOf(adapter()).getSingleLeScanCallback().onLeScan(adapter().getRemoteDevice(MAC), -58, advert);
	}
}
