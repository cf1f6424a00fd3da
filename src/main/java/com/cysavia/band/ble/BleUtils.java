package com.cysavia.band.ble;

import java.nio.charset.Charset;

/**
 * Byte helpers of the band protocol. Multi-byte numbers are big-endian (the length fields of the
 * sport and measure notifications start with a 0 high byte).
 */
public final class BleUtils {

	private BleUtils() {
	}

	public static byte[] subBytes(byte[] src, int from, int to) {
		byte[] out = new byte[to - from];
		System.arraycopy(src, from, out, 0, out.length);
		return out;
	}

	public static String bytesToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** The bytes as one unsigned number, in decimal. */
	public static String bytesToDecimalString(byte[] data) {
		long value = 0;
		for (byte b : data) {
			value = (value << 8) | (b & 0xff);
		}
		return String.valueOf(value);
	}

	/** ASCII text, without trailing NULs and surrounding blanks. */
	public static String bytesToText(byte[] data) {
		if (data == null) {
			return null;
		}
		return new String(data, Charset.forName("US-ASCII")).replace("\u0000", "").trim();
	}

	public static short bytesToShort(byte[] data) {
		return (short) (((data[0] & 0xff) << 8) | (data[1] & 0xff));
	}

	public static int bytesToInt(byte[] data) {
		return ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8) | (data[3] & 0xff);
	}

	public static byte[] shortToBytes(short value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	public static byte[] concatBytes(byte[] a, byte[] b) {
		byte[] out = new byte[a.length + b.length];
		System.arraycopy(a, 0, out, 0, a.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	public static String formatBytes(byte[] data, int from, int to) {
		StringBuilder sb = new StringBuilder();
		for (int i = from; i < to && i < data.length; i++) {
			sb.append(String.format("%02X ", data[i] & 0xff));
		}
		return sb.toString().trim();
	}

	/** The battery/version notification; its coding is not known from the code, so it is taken as is. */
	public static byte[] decodeBytes(byte[] data) {
		return data;
	}
}
