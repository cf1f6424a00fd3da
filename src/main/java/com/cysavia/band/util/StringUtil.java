package com.cysavia.band.util;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

public class StringUtil {

	/** Version text without NULs and surrounding blanks. */
	public static String normalize(String text) {
		return text == null ? null : text.replace("\u0000", "").trim();
	}

	public static boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	public static boolean isValidMacAddress(String mac) {
		return mac != null && BluetoothAdapter.checkBluetoothAddress(mac);
	}
}
