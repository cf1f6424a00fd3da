/*
 * Carries one sleep record both ways: the start time, raw samples and type go in, and the analyzer
 * writes deep, light and total minutes, the segment details and a result code back into the same
 * object.
 */
package com.s.a.f.b.sleep.model;

import com.s.a.util.HexUtil;
import com.s.lib.api.service.apdu.model.ApduResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepData extends ApduResponse {
	private Date startMinutes;
	/**
	 * Holds one unsigned byte per five-minute sample; getRawData and setRawData pass the array
	 * itself, so changes made by callers show here.
	 */
	private byte[] rawData;
	private int type;
	private int deepTime;
	private int lightTime;
	private int totalTime;
	/**
	 * Starts as an empty list, so getDetailList does not return null unless null is set.
	 */
	private List<SleepDetail> detailList = new ArrayList();
	private int resultCode;

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * The analyzer sets this to 0 after a successful run.
	 */
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public Date getStartMinutes() {
		return this.startMinutes;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setStartMinutes(Date startMinutes) {
		this.startMinutes = startMinutes;
	}

	public void setDetailList(List<SleepDetail> detailList) {
		this.detailList = detailList;
	}

	public void setRawData(byte[] rawData) {
		this.rawData = rawData;
	}

	public void setDeepTime(int deepTime) {
		this.deepTime = deepTime;
	}

	public byte[] getRawData() {
		return this.rawData;
	}

	public int getType() {
		return this.type;
	}

	public void setLightTime(int lightTime) {
		this.lightTime = lightTime;
	}

	public int getDeepTime() {
		return this.deepTime;
	}

	public void setTotalTime(int totalTime) {
		this.totalTime = totalTime;
	}

	public int getLightTime() {
		return this.lightTime;
	}

	public int getTotalTime() {
		return this.totalTime;
	}

	public List<SleepDetail> getDetailList() {
		return this.detailList;
	}

	@Override
	public String toString() {
		// Shows the raw data as hex through HexUtil.
		return "SleepDataBean [startMinutes=" + this.startMinutes
				+ ", rawData=" + HexUtil.toHexString(this.rawData)
				+ ", type=" + this.type + ", sleep_time_deep="
				+ this.deepTime + ", sleep_time_light=" + this.lightTime
				+ ", sleep_time_total=" + this.totalTime + ", detailList="
				+ this.detailList + "]";
	}
}
