/*
 * Holds one alarm's settings as a mutable bean: an int enabled flag, an hour, a minute and a byte
 * repeat mode. No ranges are checked, so any value is stored as given, and toString prints all
 * four fields.
 */
package com.s.lib.api.service.apdu.model;

public class AlarmBean {
	
	private int enabled;
	
	private int hours;
	
	private int minutes;

	private byte repeatMode;

	public int getEnabled() {
		return enabled;
	}

	public void setRepeatMode(byte repeatMode) {
		this.repeatMode = repeatMode;
	}

	public void setEnabled(int enabled) {
		this.enabled = enabled;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}

	public byte getRepeatMode() {
		return repeatMode;
	}

	@Override
	public String toString() {
		return "AlarmBean [enabled=" + enabled + ", hours=" + hours + ", minutes=" + minutes + ", repeatMode="
				+ repeatMode + "]";
	}
}
