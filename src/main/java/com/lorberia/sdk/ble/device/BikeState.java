/*
 * Mutable holder for a bike's flags, speed and cadence, values passed in pairs, and bike type.
 * copy and clone give an independent snapshot. Several accessors read fields under other names, so
 * the pairs below must stay matched when changing storage.
 */
package com.lorberia.sdk.ble.device;

import bike.BikeType;

public class BikeState {
	private boolean sensorReady = false;
	private boolean scanning = false;

	private boolean connected = false;
	private boolean calibrated = false;
	private boolean enabled = false;

	private int speed = 0;
	private int cadence = 0;

	private int gear = 0;
	private int resistance = 0;

	private int minPower = 0;
	private int maxPower = 0;
	private int minRpm = 0;
	private int maxRpm = 0;

	private BikeType bikeType = BikeType.BIKE_TYPE1;

	/**
	 * Field-by-field copy. bikeType is shared by reference, not duplicated.
	 */
	public BikeState copy() {
		BikeState state = new BikeState();

		state.resistance = this.resistance;
		state.gear = this.gear;

		state.maxRpm = this.maxRpm;
		state.minRpm = this.minRpm;

		state.maxPower = this.maxPower;
		state.minPower = this.minPower;

		state.cadence = this.cadence;
		state.speed = this.speed;

		state.bikeType = this.bikeType;

		state.sensorReady = sensorReady;
		state.connected = this.connected;
		state.enabled = this.enabled;
		state.calibrated = this.calibrated;
		state.scanning = this.scanning;

		return state;
	}

	/**
	 * Returns copy() rather than calling Object.clone, so it never throws
	 * CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public final static short TYPE_ONE = 1;
	public final static short TYPE_TWO = 2;
	public final static short TYPE_THREE = 3;
	public final static short TYPE_FOUR = 4;

	public void setSpeedCadence(int speed, int cadence) {
		this.speed = speed;
		this.cadence = cadence;
	}

	public void setBikeType(BikeType type) {
		this.bikeType = type;
	}

	public void setBikeTypeAndReady(BikeType type, boolean ready) {
		this.bikeType = type;
		this.sensorReady = ready;
	}

	public void setScanning(boolean enable) {
		this.scanning = enable;
	}

	public void setStates(boolean scanning, boolean connected, boolean calibrated, boolean enabled) {
		this.scanning = scanning;
		this.connected = connected;
		this.calibrated = calibrated;
		this.enabled = enabled;
	}

	/**
	 * Distance is kept in the field gear and calories in resistance. getDistance and getCalories
	 * read them back.
	 */
	public void setDistanceCalories(int distance, int cal) {
		this.gear = distance;
		this.resistance = cal;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean isSensorReady() {
		return sensorReady;
	}

	public BikeType getBikeType() {
		return bikeType;
	}

	/**
	 * The two values land in minPower and maxPower, which getGear and getResistance return.
	 */
	public void setGearResistance(int power, int minRpm) {
		this.minPower = power;
		this.maxPower = minRpm;
	}

	public void setCalibrated(boolean enable) {
		this.calibrated = enable;
	}

	/**
	 * Stored in minRpm and maxRpm, which getMinPower and getMaxPower return.
	 */
	public void setPowerRange(int min, int max) {
		this.minRpm = min;
		this.maxRpm = max;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isScanning() {
		return this.scanning;
	}

	public boolean isConnected() {
		return this.connected;
	}

	public boolean isCalibrated() {
		return this.calibrated;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public int getSpeed() {
		return this.speed;
	}

	public int getCadence() {
		return this.cadence;
	}

	public int getDistance() {
		return this.gear;
	}

	public int getCalories() {
		return this.resistance;
	}

	public int getGear() {
		return this.minPower;
	}

	public int getResistance() {
		return this.maxPower;
	}

	public int getMinPower() {
		return this.minRpm;
	}

	public int getMaxPower() {
		return this.maxRpm;
	}
}
