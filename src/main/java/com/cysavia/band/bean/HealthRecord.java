/*
 * Mutable device record that pairs identity fields with an rssi reading and a score; it only holds
 * values and contains no logic.
 */
package com.cysavia.band.bean;

public class HealthRecord {

	private String name;
	private String serialNumber;
	private String macAddress;
	private int deviceType;
	/**
	 * Kept as given, with no check on the sign or range of the rssi value.
	 */
	private int rssi;
	/**
	 * The score is never derived from rssi here; callers have to set it themselves.
	 */
	private int score;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
