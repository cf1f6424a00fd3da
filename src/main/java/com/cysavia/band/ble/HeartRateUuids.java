/*
 * Names the standard Bluetooth heart rate measurement characteristic UUID.
 */
package com.cysavia.band.ble;

public class HeartRateUuids {

	public static final String HEART_RATE_MEASUREMENT_UUID = "00002a37-0000-1000-8000-00805f9b34fb";
}
