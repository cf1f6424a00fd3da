/*
 * Holds one scan result as a mutable bean: signal strength, a type, and major and minor numbers.
 * TYPE_PRIMARY and TYPE_SECONDARY name two type values, but setType stores any int without
 * checking.
 */
package com.s.lib.api.service.apdu.model;

public class ScanEntry {
	
	public static final int TYPE_PRIMARY = 1;
	public static final int TYPE_SECONDARY = 2;
	
	private int rssi;
	
	private int type;
	
	private int minor;
	
	private int major;

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getMinor() {
		return minor;
	}

	public void setMinor(int minor) {
		this.minor = minor;
	}

	public int getMajor() {
		return major;
	}

	public void setMajor(int major) {
		this.major = major;
	}
}
