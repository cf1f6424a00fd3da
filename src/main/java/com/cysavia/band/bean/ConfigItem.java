/*
 * Generic config entry: an int type, an id and four string value slots whose meaning this class
 * does not fix.
 */
package com.cysavia.band.bean;

public class ConfigItem {

	private int type;
	private String id;
	/**
	 * Every value slot is a string, so a numeric setting has to be parsed by whatever code reads
	 * it.
	 */
	private String valueA;
	private String valueB;
	private String valueC;
	private String valueD;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValueA() {
		return valueA;
	}

	public void setValueA(String valueA) {
		this.valueA = valueA;
	}

	public String getValueB() {
		return valueB;
	}

	public void setValueB(String valueB) {
		this.valueB = valueB;
	}

	public String getValueC() {
		return valueC;
	}

	public void setValueC(String valueC) {
		this.valueC = valueC;
	}

	public String getValueD() {
		return valueD;
	}

	public void setValueD(String valueD) {
		this.valueD = valueD;
	}

}
