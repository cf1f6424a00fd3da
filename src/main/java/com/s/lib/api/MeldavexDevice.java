/*
 * Plain holder of a band's identity, type, pairing style and versions, filled and read through
 * getters and setters that do no checks of their own.
 */
package com.s.lib.api;

/**
 * A band as the SDK's callers see it (scan result, pairing and connection target).
 */
public class MeldavexDevice {

	/**
	 * The two pairing styles pairType can hold, matching KnownDevice's per-type values; a new
	 * object has 0, which is neither.
	 */
	public static final int PAIR_TYPE_CODE = 1;
	public static final int PAIR_TYPE_CLICK = 2;

	private String name;
	private String mac;
	private String address;
	private String key;
	/**
	 * -1 stands for no type; the other fields start as null or 0.
	 */
	private int type = -1;
	private String sn;
	private int pairType;
	private String typeName;
	private String firmware;
	private String version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public int getPairType() {
		return pairType;
	}

	public void setPairType(int pairType) {
		this.pairType = pairType;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
