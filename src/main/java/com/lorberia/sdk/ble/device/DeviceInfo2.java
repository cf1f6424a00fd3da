package com.lorberia.sdk.ble.device;

/*
 * This is the class to store the data of device info.
 */
public class DeviceInfo2 {
	/**
	 * Fields start as empty strings, not null, so values that were never set read as "".
	 */
	public String firmwareVersion = "";
	public String hardwareVersion = "";
	public String serialNumber = "";
	public String modelNumber = "";
}
