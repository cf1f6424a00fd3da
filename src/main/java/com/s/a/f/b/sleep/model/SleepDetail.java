/*
 * Describes one sleep segment by its start time, an end time one sample past its last sample, and
 * its deep-sleep minutes, counted at five per zero sample.
 */
package com.s.a.f.b.sleep.model;

import java.util.Date;

public class SleepDetail {
	private Date startTime;
	private Date endTime;
	/**
	 * Holds minutes, always a multiple of five when set by the segmenter.
	 */
	private int deep;

	public Date getStartTime() {
		return this.startTime;
	}

	public void setDeep(int deep) {
		this.deep = deep;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return this.endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public int getDeep() {
		return this.deep;
	}

	@Override
	public String toString() {
		return "SleepDetailBean [sleepStartMinutes=" + this.startTime
				+ ", sleepEndMinutes=" + this.endTime + ", deep=" + this.deep
				+ "]";
	}
}
