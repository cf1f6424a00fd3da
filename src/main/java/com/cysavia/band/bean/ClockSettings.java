/*
 * Mutable holder for one device's scheduled sampling settings, with plain accessors only. All int
 * fields default to 0 and the device id to null until they are set.
 */
package com.cysavia.band.bean;

public class ClockSettings {

	private String deviceId;
	/**
	 * startTime and endTime are ints with no unit fixed here, and nothing checks that the start
	 * comes before the end.
	 */
	private int startTime;
	private int endTime;
	/**
	 * An int rather than a boolean, so any value can be stored, not only 0 or 1.
	 */
	private int enableFlag;
	/**
	 * weekdays and repeatMask are separate ints that this class keeps as given, without combining
	 * them.
	 */
	private int weekdays;
	private int repeatMask;
	private int interval;
	private int sampleType;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public int getEnableFlag() {
		return enableFlag;
	}

	public void setEnableFlag(int enableFlag) {
		this.enableFlag = enableFlag;
	}

	public int getWeekdays() {
		return weekdays;
	}

	public void setWeekdays(int weekdays) {
		this.weekdays = weekdays;
	}

	public int getRepeatMask() {
		return repeatMask;
	}

	public void setRepeatMask(int repeatMask) {
		this.repeatMask = repeatMask;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getSampleType() {
		return sampleType;
	}

	public void setSampleType(int sampleType) {
		this.sampleType = sampleType;
	}

}
