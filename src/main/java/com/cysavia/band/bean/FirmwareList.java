/*
 * Holds a string code and a list of FirmwareInfo entries; the setter stores the list reference and
 * the getter returns that same reference.
 */
package com.cysavia.band.bean;

public class FirmwareList {

	private String code;
	private java.util.List<FirmwareInfo> firmwares;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public java.util.List<FirmwareInfo> getFirmwares() {
		return firmwares;
	}

	public void setFirmwares(java.util.List<FirmwareInfo> firmwares) {
		this.firmwares = firmwares;
	}

}
