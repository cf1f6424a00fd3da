/*
 * Date helpers built on Calendar and commons-lang3 DateUtils. Several methods treat Monday as day
 * 1 and Sunday as day 7. normalizeDateGmt8 and normalizeTimestampGmt8 move wall-clock fields
 * between the default zone and GMT+8, and shiftDateByDays and toGmt8Date go through
 * normalizeDateGmt8. Both normalizers return null instead of throwing when formatting or parsing
 * fails.
 */
package com.s.a.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class DateUtils {

	private DateUtils() {
		//do nothing
	}

	/**
	 * Positive days move the date backwards. For example, days = 3 gives the GMT+8-normalized
	 * midnight three days earlier, in milliseconds.
	 */
	public static long shiftDateByDays(Date firstDate, int days) {
		Date date = DateUtils.normalizeDateGmt8(firstDate);
		Date newDate = org.apache.commons.lang3.time.DateUtils.addDays(date, (-1) * days);
		return newDate.getTime();
	}

	/**
	 * For example, 135 with "h" and "m" gives "2h15m", 120 gives "2h", and 0 gives "0m".
	 */
	public static String formatDuration(final int timeInMins,
			final String hoursSignifier, final String minutesSignifier) {
		final StringBuffer duration = new StringBuffer();
		String durationString = null;
		if (timeInMins == 0) {
			duration.append(0).append(minutesSignifier);
			durationString = duration.toString();
		} else {
			final int[] hourMins = minutesToHourMinute(timeInMins);
			if (hourMins[0] != 0) {
				duration.append(hourMins[0]).append(hoursSignifier);
			}
			if (hourMins[1] != 0) {
				duration.append(hourMins[1]).append(minutesSignifier);
			}
			durationString = duration.toString();
		}
		return durationString;
	}

	/**
	 * Returns the current time, moved back 12 hours if it is before noon.
	 */
	public static Date getAmStartTime() {
		Date startTime = new Date();
		Calendar calendar = Calendar.getInstance();
		Date compareDate = new Date();
		calendar.setTime(compareDate);
		if (calendar.get(Calendar.HOUR_OF_DAY) < 12) {
			// A lenient Calendar rolls a negative hour into the previous day, so 09:00 becomes
			// 21:00 the day before.
			calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - 12);
			startTime = calendar.getTime();
		}
		return startTime;
	}

	public static Date toGmt8Date(final long timeStamp) {
		return normalizeDateGmt8(new Date(timeStamp));
	}

	public static Date getDateWithOffset(final Date date) {
		// Truncates to midnight in the default time zone.
		Date newDate = org.apache.commons.lang3.time.DateUtils.truncate(date, Calendar.DATE);
		return newDate;
	}

	public static List<Date> getWeekDates(Date startDate, Date endDate) {
		final List<Date> weekDates = new ArrayList<Date>();
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDate);
		// Maps Calendar's Sunday=1 to Saturday=7 numbering onto Monday=1 to Sunday=7.
		int wday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (wday == 0) {
			wday = 7;
		}
		for (int i = 1; i <= 7; i++) {
			// For a Wednesday start (wday 3), i=1 gives offset -2, which is that week's Monday.
			// Each date keeps startDate's time of day.
			final int offset = i - wday;
			final Date date = org.apache.commons.lang3.time.DateUtils.addDays(startDate, offset);
			weekDates.add(date);
			if (org.apache.commons.lang3.time.DateUtils.isSameDay(endDate, date)) {
				return weekDates;
			}
		}
		// If endDate's day is not in the week, an endDate before Monday gives null and a later one
		// gives all seven days.
		if (!org.apache.commons.lang3.time.DateUtils.isSameDay(endDate, weekDates.get(0))
				&& endDate.before(weekDates.get(0))) {
			return null;
		}
		return weekDates;
	}

	public static int[] minutesToHourMinute(int minutes) {
		if (minutes == 0) {
			return new int[]{0, 0};
		} else {
			// For example, 135 gives {2, 15}.
			return new int[]{(minutes / 60), (minutes % 60)};
		}
	}

	public static long getTimeShiftedFromNow(int offset) {
		// Shifts from today's local midnight, so the result has no time-of-day part.
		final Date now = DateUtils.getDateWithOffset(new Date());
		final Date shiftedDate = org.apache.commons.lang3.time.DateUtils.addDays(now, (offset * -1));
		return shiftedDate.getTime();
	}

	public static Date getWeekStart() {
		final Date now = new Date();
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		int wday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (wday == 0) {
			wday = 7;
		}
		final int offset = 1 - wday;

		// Keeps the current time of day, not midnight.
		return org.apache.commons.lang3.time.DateUtils.addDays(now, offset);

	}

	public static Date normalizeTimestampGmt8(long inputTimestamp) {
		Date returnDate = null;
		try {
			final org.apache.commons.lang3.time.FastDateFormat utcFormatter = org.apache.commons.lang3.time.FastDateFormat.getInstance(
					"yyyyMMddHHmmss", TimeZone.getTimeZone("GMT+8"));
			// Writes the instant's wall-clock fields as seen in GMT+8, then parses them as
			// default-zone time. With a UTC default zone, 00:00 UTC comes back as 08:00 UTC.
			final String utcTime = utcFormatter.format(inputTimestamp);

			final org.apache.commons.lang3.time.FastDateFormat localFormatter = org.apache.commons.lang3.time.FastDateFormat.getInstance(
					"yyyyMMddHHmmss");

			returnDate = localFormatter.parse(utcTime);
		} catch (final Exception e) {
			// do nothing
		}

		return returnDate;
	}

	public static Date normalizeDateGmt8(Date date) {
		Date returnDate = null;
		try {
			final Date dateWithoffset = org.apache.commons.lang3.time.DateUtils.truncate(date,
					Calendar.DATE);
			final org.apache.commons.lang3.time.FastDateFormat utcFormatter = org.apache.commons.lang3.time.FastDateFormat.getInstance(
					"yyyyMMddHHmmss");
			// Truncates to local midnight, formats in the default zone, and reads those fields as
			// GMT+8. With a UTC default zone, midnight UTC becomes 16:00 UTC the day before.
			String utcTime = utcFormatter.format(dateWithoffset);

			final org.apache.commons.lang3.time.FastDateFormat localFormatter = org.apache.commons.lang3.time.FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZone.getTimeZone("GMT+8"));
			returnDate = localFormatter.parse(utcTime);
		} catch (final Exception e) {
			// do nothing
		}
		return returnDate;
	}

	/**
	 * Gets a list dates between the given startDate and endDate. Return null if
	 * start date and end date are the same or start date is greater end date
	 */
	public static List<Date> getDatesBetween(Date startDate, Date endDate) {
		final List<Date> returnDates = null;
		final List<Date> dates = new ArrayList<Date>();
		if (org.apache.commons.lang3.time.DateUtils.isSameDay(startDate, endDate)
				|| endDate.before(startDate)) {
			return returnDates;
		}
		// The list starts with startDate and ends with endDate itself. Dates in between keep
		// startDate's time, so Jan 1 to Jan 3 gives three entries.
		dates.add(startDate);
		Date tempDate = startDate;
		while (true) {
			tempDate = org.apache.commons.lang3.time.DateUtils.addDays(tempDate, 1);
			if (org.apache.commons.lang3.time.DateUtils.isSameDay(tempDate, endDate)) {
				dates.add(endDate);
				return dates;
			} else {
				dates.add(tempDate);
			}
		}
	}

}
