// Stand-in for the com.ble.core BLE helper library (not served): bytes as lower-case hex.
package com.ble.core.util;

public class HexConverter {

	public static String encodeHex(byte[] data) {
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
