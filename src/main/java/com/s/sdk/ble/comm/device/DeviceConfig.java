package com.s.sdk.ble.comm.device;

import com.s.lib.transport.conn.device.KnownDevice;
import java.util.UUID;

/**
 * Where the transport finds the band: its MAC, the GATT service, the write characteristic and the
 * notification descriptor.
 */
public class DeviceConfig {

	private final String deviceMac;

	DeviceConfig(String deviceMac) {
		this.deviceMac = deviceMac;
	}

	public String getServiceUuidStr() {
		return KnownDevice.SERVICE_UUID;
	}

	/** The write characteristic inside the service. */
	public UUID getServiceUuid() {
		return UUID.fromString(KnownDevice.WRITE_UUID);
	}

	public String getDescriptorUuidStr() {
		return KnownDevice.CCCD_UUID;
	}

	public String getDeviceMac() {
		return deviceMac;
	}
}
