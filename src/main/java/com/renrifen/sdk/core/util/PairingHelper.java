package com.renrifen.sdk.core.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Bonds with the classic-Bluetooth meter, giving its PIN ahead of the pairing request.
 */
public class PairingHelper {

	public static boolean pair(String mac, String pin) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
		device.setPin(pin.getBytes());
		return device.createBond();
	}
}
