package com.s.sdk.ble.comm.device;

/**
 * Firmware and protocol version of a band, as read in the handshake.
 */
public class DeviceHeader {

	private final String firmware;
	private final String version;

	DeviceHeader(String firmware, String version) {
		this.firmware = firmware;
		this.version = version;
	}

	public String getFirmware() {
		return firmware;
	}

	public String getVersion() {
		return version;
	}
}
