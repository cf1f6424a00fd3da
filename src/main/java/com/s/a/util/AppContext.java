package com.s.a.util;

import android.content.Context;
import java.nio.charset.StandardCharsets;

/**
 * Context access, device text and firmware version checks.
 */
public final class AppContext {

	/** The pair code the phone shows on the band (ShortNameReq); it is confirmed with the same code. */
	private static final String PAIR_CODE = "5050";

	private AppContext() {
	}

	public static Context getContext() {
		return ContextHolder.getInstance().getContext();
	}

	/** Device text: UTF-8 up to the first 0x00. */
	public static String decode(byte[] data) {
		if (data == null) {
			return null;
		}
		int end = 0;
		while (end < data.length && data[end] != 0) {
			end++;
		}
		return new String(data, 0, end, StandardCharsets.UTF_8);
	}

	public static String bytesToString(byte[] data) {
		return decode(data);
	}

	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** Compares "1.72" style versions number by number; text around the digits ("v1.07a") is skipped. */
	public static boolean isVersionAtLeast(String ver, String min) {
		String[] a = numbers(ver);
		String[] b = numbers(min);
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return true;
	}

	/** True for firmware older than the threshold. */
	public static boolean matchesVersion(String threshold, String ver) {
		return ver != null && numbers(ver).length > 0 && !isVersionAtLeast(ver, threshold);
	}

	public static String getName() {
		return PAIR_CODE;
	}

	private static String[] numbers(String ver) {
		String s = ver == null ? "" : ver.replaceAll("[^0-9.]", "").replaceAll("^\\.+|\\.+$", "");
		return s.isEmpty() ? new String[0] : s.split("\\.+");
	}
}
