package com.lorberia.sdk.net.device;

/**
 * Device-type codes and the device description the vendor server keeps for a band.
 */
public final class DeviceHelper {

	private DeviceHelper() {
	}

	/** "0201" for type 2 (W1), "0202" for type 4 (W2), null for a type the server does not know. */
	public static String getDeviceCode(int type) {
		switch (type) {
			case 2:
				return "0201";
			case 4:
				return "0202";
			default:
				return null;
		}
	}

	/** The DeviceDetailInfo text: "Sn=..;Type=..;Mac=..;Name=..". */
	public static String buildDeviceInfo(String sn, int type, String mac, String name) {
		return "Sn=" + sn + ";Type=" + getDeviceCode(type) + ";Mac=" + mac + ";Name=" + name;
	}
}
