package com.s.a.util;

import android.bluetooth.BluetoothAdapter;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

public class BluetoothUtils {
	
	private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(BluetoothUtils.class.getSimpleName());
	private BluetoothUtils() { }
	
	/**
	 * Checks if the default Bluetooth adapter is enabled
	 */
	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothUtils.getDefaultAdapter();
		return BluetoothUtils.isAdapterEnabled(adapter);
	}
	
	/**
	 * Checks if a given Bluetooth adapter is enabled
	 */
	public static boolean isAdapterEnabled(BluetoothAdapter adapter) {
		// getDefaultAdapter gives null on devices without Bluetooth; that counts as disabled.
		return (adapter == null) ? false : adapter.isEnabled();
	}
	
	/**
	 * Fetches the bluetooth address of this device
	 */
	public static String getBluetoothAddress() {
		// Stays null when the adapter is missing or disabled.
		String bluetooth = null;
		BluetoothAdapter adapter = BluetoothUtils.getDefaultAdapter(); 
		if(BluetoothUtils.isAdapterEnabled(adapter)) {
			bluetooth = adapter.getAddress();
			// Addresses for which y.c is true are returned as null too.
			if(StringUtils.isBlank(bluetooth)) {
				bluetooth = null;
			}
		}
		return bluetooth;
	}
	
	public static BluetoothAdapter getDefaultAdapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}
	
	
}
