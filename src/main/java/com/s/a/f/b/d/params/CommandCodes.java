/*
 * Holds a set of four-digit code strings and one mutable mode value, which starts as CODE_B and
 * can be replaced through its setter.
 */
package com.s.a.f.b.d.params;

public class CommandCodes {
	public static final String CODE_A = "0000";
	public static final String CODE_B = "0001";
	public static final String CODE_C = "0035";
	public static final String CODE_D = "0018";
	public static final String CODE_E = "0022";
	public static final String CODE_F = "0030";
	public static final String CODE_G = "0039";
	public static final String CODE_H = "0039";

	private String mode = CODE_B;

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}
}
