/*
 * Answers feature questions from a band's type code, rename flag and firmware version, read from
 * the BleDevice on each call.
 */
package com.s.sdk.ble.comm.device;

/**
 * What a band supports, from its type and firmware version.
 */
public class DeviceFeatures {

	private final BleDevice device;

	DeviceFeatures(BleDevice device) {
		this.device = device;
	}

	private boolean atLeast(String min) {
		String v = device.getFirmwareVersion();
		// No firmware version means false.
		return v != null && com.s.a.util.AppContext.isVersionAtLeast(v, min);
	}

	public boolean isSupportEventReminder() {
		return device.getType() == 4;
	}

	public boolean isSupportDeviceName() {
		return device.isRenameSupported();
	}

	public boolean isSupportBattery() {
		return device.getType() == 4;
	}

	public boolean isOtaSupported() {
		return device.getType() == 4;
	}

	public boolean isModeQuerySupported() {
		// For type 4, an unknown firmware version counts as supported; a known one must be at
		// least 1.71.
		return device.getType() == 4 && (device.getFirmwareVersion() == null || atLeast("1.71"));
	}
}
