/*
 * Mutable holder for a band's identity, status, versions and battery level, with one plain getter
 * and setter per field and no validation or other logic. Every string field starts as null and the
 * battery level starts at 0 until a setter runs.
 */
package com.cysavia.band.bean;

public class BandInfo {

	private String name;
	/**
	 * Stored exactly as given; nothing here checks or normalises the address format.
	 */
	private String macAddress;
	private String serialNumber;
	/**
	 * The status is free text rather than an enum, so readers have to compare strings.
	 */
	private String status;
	private String password;
	private String productName;
	private String hwVersion;
	/**
	 * The ma and mb app, boot and sd version strings are stored independently, and nothing in this
	 * class relates or compares them.
	 */
	private String maAppVersion;
	private String maBootVersion;
	private String mbAppVersion;
	private String mbBootVersion;
	private String mbSdVersion;
	private String manufacturer;
	private String firmwareVersion;
	/**
	 * A plain int that stays 0 until it is set; no range check is made, so negative values or
	 * values above 100 are accepted.
	 */
	private int batteryLevel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getHwVersion() {
		return hwVersion;
	}

	public void setHwVersion(String hwVersion) {
		this.hwVersion = hwVersion;
	}

	public String getMaAppVersion() {
		return maAppVersion;
	}

	public void setMaAppVersion(String maAppVersion) {
		this.maAppVersion = maAppVersion;
	}

	public String getMaBootVersion() {
		return maBootVersion;
	}

	public void setMaBootVersion(String maBootVersion) {
		this.maBootVersion = maBootVersion;
	}

	public String getMbAppVersion() {
		return mbAppVersion;
	}

	public void setMbAppVersion(String mbAppVersion) {
		this.mbAppVersion = mbAppVersion;
	}

	public String getMbBootVersion() {
		return mbBootVersion;
	}

	public void setMbBootVersion(String mbBootVersion) {
		this.mbBootVersion = mbBootVersion;
	}

	public String getMbSdVersion() {
		return mbSdVersion;
	}

	public void setMbSdVersion(String mbSdVersion) {
		this.mbSdVersion = mbSdVersion;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public void setFirmwareVersion(String firmwareVersion) {
		this.firmwareVersion = firmwareVersion;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

}
