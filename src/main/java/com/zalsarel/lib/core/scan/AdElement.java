/*
 * Formats the low 8 or 16 bits of a value as zero-padded lowercase hex.
 */
package com.zalsarel.lib.core.scan;

abstract class AdElement {

	static String hex8(int value) {
		return String.format("%02x", value & 0xff);
	}

	static String hex16(int value) {
		return String.format("%04x", value & 0xffff);
	}
}
