// Stand-in for the com.ble.core BLE helper library (not served): an LE scan callback that collects the
// devices advertising one name and hands them over when the scan time is up.
package com.ble.core.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DeviceNameScanCallback extends ScanCallback {

	private final String name;
	private final long timeoutMs;
	private final Map<String, BluetoothDevice> found = new LinkedHashMap<String, BluetoothDevice>();

	public DeviceNameScanCallback(String name, long timeoutMs) {
		this.name = name;
		this.timeoutMs = timeoutMs;
	}

	public long getTimeoutMs() {
		return timeoutMs;
	}

	@Override
	public void onScanResult(int callbackType, ScanResult result) {
		BluetoothDevice device = result.getDevice();
		String advertised = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
		if (name.equals(advertised) || name.equals(device.getName())) {
			found.put(device.getAddress(), device);
		}
	}

	/** Called by the scanner when the scan time is up. */
	public void onScanFinished() {
		onDevicesFound(found.values().toArray(new BluetoothDevice[0]));
		found.clear();
	}

	public abstract void onDevicesFound(BluetoothDevice[] devices);
}
