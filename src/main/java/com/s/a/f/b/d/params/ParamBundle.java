/*
 * Carries six optional string values in named slots, each with a plain getter and setter that do
 * no checks, so every slot stays null until it is set.
 */
package com.s.a.f.b.d.params;

public class ParamBundle {
	/**
	 * Setters store whatever they receive, including null or empty strings, so callers must check
	 * the values themselves before use.
	 */
	private String primary;
	private String secondary;
	private String tertiary;
	private String quaternary;
	private String quinary;
	private String senary;

	public String getPrimary() {
		return primary;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}

	public String getSecondary() {
		return secondary;
	}

	public void setSecondary(String secondary) {
		this.secondary = secondary;
	}

	public String getTertiary() {
		return tertiary;
	}

	public void setTertiary(String tertiary) {
		this.tertiary = tertiary;
	}

	public String getQuaternary() {
		return quaternary;
	}

	public void setQuaternary(String quaternary) {
		this.quaternary = quaternary;
	}

	public String getQuinary() {
		return quinary;
	}

	public void setQuinary(String quinary) {
		this.quinary = quinary;
	}

	public String getSenary() {
		return senary;
	}

	public void setSenary(String senary) {
		this.senary = senary;
	}
}
