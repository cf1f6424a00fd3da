/*
 * Serializable record of one scale reading: weight, impedance, instant power and a millisecond UTC
 * timestamp, with an optional device name.
 */
package com.zalsarel.lib.core.entity;

import java.io.Serializable;
import java.sql.Date;

public class ScaleDataEntity implements Serializable {
	
private static final long serialVersionUID = 1L;
	
	private String deviceName;
	private double weight;
	private double impedance;
	private long utcTime;// in milliseconds.
	private double instantPower;
	
	public ScaleDataEntity() {
	}
	
	/**
	 * deviceName is not set here and stays null until setDeviceName is called.
	 */
	public ScaleDataEntity(double weight, double impedance, long utcTime,
			double instantPower) {
		super();
		this.weight = weight;
		this.impedance = impedance;
		this.utcTime = utcTime;
		this.instantPower = instantPower;
	}
	
	public String getDeviceName() {
		return deviceName;
	}
	
	public double getImpedance() {
		return impedance;
	}
	
	public double getInstantPower() {
		return instantPower;
	}
	
	public long getUtcTime() {
		return utcTime;
	}
	
	public double getWeight() {
		return weight;
	}
	
	public long getWeightInGram() {
		// Multiplies by 1000 and truncates toward zero. For example, 72.3456 becomes 72345.
		return (long) (weight * 1000);
	}
	
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public void setImpedance(double impedance) {
		this.impedance = impedance;
	}
	
	public void setInstantPower(double instantPower) {
		this.instantPower = instantPower;
	}
	
	public void setUtcTime(long utcTime) {
		this.utcTime = utcTime;
	}
	
	public void setWeight(double weight) {
		this.weight = weight;
	}
	
	@Override
	public String toString() {
		// java.sql.Date prints only the date part, so the time of day is not shown. A percent sign
		// follows instantPower.
		return " weight => " + weight + ", \n impedance => " + impedance + ", \n instantPower => " + instantPower + "%, \n utcTime => "
				+ new Date(utcTime).toString();
	}
}
