/*
 * Converts between Dates, formatted text and the band's minute count, dropping seconds and
 * milliseconds when counting minutes.
 */
package com.s.a.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The band counts time in minutes since 1970-01-01 00:00 UTC.
 */
public final class TimeUtils {

	private TimeUtils() {
	}

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatMinutes(int minutes, String pattern) {
		return formatDate(toDate(minutes), pattern);
	}

	public static int toMinutes(Date date) {
		// Integer division truncates: 90,000 ms gives minute 1.
		return (int) (date.getTime() / 60000L);
	}

	public static Date toDate(int minutes) {
		// The long constant makes the product long, so it can't overflow int.
		return new Date(minutes * 60000L);
	}

	public static Date minutesToDate(int minutes) {
		return toDate(minutes);
	}
}
