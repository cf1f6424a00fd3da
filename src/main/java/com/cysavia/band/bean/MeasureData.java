/*
 * Mutable holder for one measurement: a type code, timestamp, value, source, status fields, device
 * id and duration, with plain accessors only.
 */
package com.cysavia.band.bean;

public class MeasureData {

	private int measureType;
	/**
	 * The time is a double rather than a long, so fractional values are kept; this class does not
	 * fix its unit.
	 */
	private double time;
	/**
	 * A boxed Double, so null means no value was set, and caller code that unboxes a null throws
	 * NullPointerException.
	 */
	private Double value;
	private int sourceType;
	private String remark;
	private int flagA;
	private int unitCode;
	private int state;
	private int confidence;
	private String deviceId;
	/**
	 * Also a boxed Double that stays null until it is set, unlike the primitive time field.
	 */
	private Double duration;

	public int getMeasureType() {
		return measureType;
	}

	public void setMeasureType(int measureType) {
		this.measureType = measureType;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public Double getValue() {
		return value;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getFlagA() {
		return flagA;
	}

	public void setFlagA(int flagA) {
		this.flagA = flagA;
	}

	public int getUnitCode() {
		return unitCode;
	}

	public void setUnitCode(int unitCode) {
		this.unitCode = unitCode;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getConfidence() {
		return confidence;
	}

	public void setConfidence(int confidence) {
		this.confidence = confidence;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Double getDuration() {
		return duration;
	}

	public void setDuration(Double duration) {
		this.duration = duration;
	}

}
