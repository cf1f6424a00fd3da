/*
 * Converts between text, Calendar or Date objects, double timestamps in seconds since the epoch,
 * and a 7-byte date-time layout. Timestamps are multiplied by 1000 and cast to long, so anything
 * below a millisecond is dropped; going back, milliseconds are divided by 1000.0. Parsing uses
 * SimpleDateFormat, either the shared static instances or a new instance per call, in the default
 * time zone. Parse errors are only printed, and depending on the method the result is null, 0, or
 * a Calendar left at the current time.
 */
package com.cysavia.band.util;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Pads to at least two digits, so 7 prints as "07".
	 */
	public static final DecimalFormat twoDigitFormat = new DecimalFormat("00");

	/**
	 * Both weekday arrays run from Monday at index 0 to Sunday at index 6, while
	 * Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a Calendar value cannot index
	 * them directly.
	 */
	public static final String[] weekdayNamesLong = new String[] { "星期一", "星期二",
			"星期三", "星期四", "星期五", "星期六", "星期日" };

	public static final String[] weekdayNamesShort = new String[] { "周一", "周二",
			"周三", "周四", "周五", "周六", "周日" };

	/**
	 * The static formats are single instances reused by every method that names them; the methods
	 * that build a SimpleDateFormat per call share no format state.
	 */
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	private static final SimpleDateFormat yearMonthFormat = new SimpleDateFormat(
			"yyyy年MM月");

	private static final SimpleDateFormat minuteFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	private static final SimpleDateFormat dottedMinuteFormat = new SimpleDateFormat(
			"yyyy.MM.dd HH:mm");

	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat(
			"yyyyMMdd");

	private static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat(
			"yyyy年MM月dd日");

	private static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat(
			"MM月dd日");

	/**
	 * Returns null when the string does not match yyyy-MM-dd HH:mm:ss.
	 */
	public static Date parseDateTimeToDate(String string) {
		Date date = null;
		try {
			date = dateTimeFormat.parse(string);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * On a parse failure the Calendar still holds the current time set by getInstance;
	 * parseYearMonth, parseMinute and parseDay behave the same way.
	 */
	public static Calendar parseDateTime(String string) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateTimeFormat.parse(string));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * The pattern has no day or time, so a parsed result falls on day 1 at midnight.
	 */
	public static Calendar parseYearMonth(String string) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(yearMonthFormat.parse(string));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	public static Calendar parseMinute(String string) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(minuteFormat.parse(string));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	public static Calendar parseDay(String string) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(dateFormat.parse(string));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	public static String formatDate(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	public static String formatDottedDate(Calendar calendar) {
		return new SimpleDateFormat("yyyy.MM.dd").format(calendar.getTime());
	}

	public static String formatHourMinute(Calendar calendar) {
		return new SimpleDateFormat("HH:mm").format(calendar.getTime());
	}

	public static String formatClockTime(Calendar calendar) {
		return new SimpleDateFormat("HH:mm:ss").format(calendar.getTime());
	}

	public static String formatMinute(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(calendar
				.getTime());
	}

	public static String formatDateTimeSeconds(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar
				.getTime());
	}

	public static String formatDateTimeMillis(Calendar calendar) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS")
				.format(calendar.getTime());
	}

	/**
	 * Seconds are scaled to milliseconds and truncated, so 1432695821.875 becomes 1432695821875
	 * ms. A null argument throws NullPointerException on unboxing.
	 */
	public static String formatDateTimeFromDouble(Double seconds) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date((long) (seconds * 1000));
		String time = sdf.format(date).toString();
		return time;
	}

	/**
	 * 把double 类似 1432695821.875折合成yyyy-MM-dd HH:mm:ss
	 * 
	 * @param packSeconds
	 * @return
	 */
	public static String formatDateTimeFromSeconds(double packSeconds) {
		// 定义最后需要的时间格式
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis((long) (packSeconds * 1000));
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The output pattern comes from formatDateTimeSeconds.
		return DateUtil.formatDateTimeSeconds(calendar);
	}

	public static String formatTimeOfDayFromSeconds(double packSeconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis((long) (packSeconds * 1000));

		return DateUtil.formatClockTime(calendar);
	}

	public static String formatChineseDateTime(double packSeconds) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		long millis = (long) (packSeconds * 1000);
		// SimpleDateFormat.format accepts a Number and reads it as milliseconds since the epoch,
		// so the long is formatted without a Date.
		return df.format(millis);
	}

	/**
	 * Returns 0 on a parse failure; otherwise the result always has a .0 fraction, because the
	 * pattern stops at minutes.
	 */
	public static double parseMinuteToSeconds(String string) {
		double result = 0;
		Date date = DateUtil.parseDateWithPattern(string, "yyyy-MM-dd HH:mm");
		if (date != null) {
			result = date.getTime() / 1000.0;
		}

		return result;
	}

	/**
	 * Returns 0 on a parse failure; otherwise whole seconds, as the pattern carries no
	 * milliseconds.
	 */
	public static double parseDateTimeToSecondsValue(String string) {
		double result = 0;
		Date date = DateUtil.parseDateWithPattern(string,
				"yyyy-MM-dd HH:mm:ss");
		if (date != null) {
			result = date.getTime() / 1000.0;
		}

		return result;
	}

	public static double addDaysToTimestamp(int days, double packSeconds)
			throws ParseException {
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis((long) (packSeconds * 1000));
		// Calendar.add carries over into month and year, so one day added to the last day of a
		// month gives the 1st of the next.
		calendar.add(Calendar.DAY_OF_MONTH, days);

		return calendar.getTimeInMillis() / 1000.0;
	}

	public static double addMonthsToTimestamp(int months, double packSeconds)
			throws ParseException {
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis((long) (packSeconds * 1000));
		// Calendar.add clamps the day when the target month is shorter, so the 31st plus one month
		// into a 30-day month gives the 30th.
		calendar.add(Calendar.MONTH, months);

		return calendar.getTimeInMillis() / 1000.0;
	}

	/**
	 * 给String类型的时间增加秒s
	 * 
	 * @param time
	 *            yyyy-MM-dd HH:mm:ss
	 * @param seconds
	 * @return double timestamp in seconds
	 */
	public static double addSecondsToString(String time, int seconds) {
		// 转换日期成Calendar格式
		Date startDate = DateUtil.parseDateWithPattern(time,
				"yyyy-MM-dd HH:mm:ss");
		// 添加时间
		Calendar c = Calendar.getInstance();
		// time must match yyyy-MM-dd HH:mm:ss; otherwise startDate is null, and setTime(null)
		// throws NullPointerException.
		c.setTime(startDate);
		c.add(Calendar.SECOND, seconds);
		return c.getTimeInMillis() / 1000.0;
	}

	/**
	 * 得到年份
	 * 
	 * @return
	 */
	public static int currentYear() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * Returns milliseconds rather than seconds, and 0 when parsing fails.
	 */
	public static long parseDateTimeToMillis(String string) {
		long result = 0;
		Date date = DateUtil.parseDateWithPattern(string,
				"yyyy-MM-dd HH:mm:ss");
		if (date != null) {
			result = date.getTime();
		}

		return result;
	}

	public static double currentTimeSeconds() {
		long millis = new Date().getTime();

		// Dividing by 1000.0 keeps the milliseconds as the fraction, so 1432695821875 ms gives
		// 1432695821.875.
		return millis / 1000.0;
	}

	public static String formatBcdDateTime(byte[] buffer) {
		StringBuffer sb = new StringBuffer();
		// Each byte is appended as an unpadded signed decimal in the order century, year in
		// century, month, day, hour, minute, second, the layout currentDateBytes writes; bytes 20
		// and 5 give the year text "205", and month 3 prints as "3".
		sb.append(buffer[0]);
		sb.append(buffer[1]);
		sb.append("-");
		sb.append(buffer[2]);
		sb.append("-");
		sb.append(buffer[3]);
		sb.append(" ");
		sb.append(buffer[4]);
		sb.append(":");
		sb.append(buffer[5]);
		sb.append(":");
		sb.append(buffer[6]);

		return sb.toString();
	}

	public static String formatBcdDateTimeSplit(byte[] datebuffer,
			byte[] timebuffer) {
		StringBuffer sb = new StringBuffer();
		// Gives the same unpadded text as formatBcdDateTime, with the date taken from four bytes
		// of datebuffer and the time from three bytes of timebuffer.
		sb.append(datebuffer[0]);
		sb.append(datebuffer[1]);
		sb.append("-");
		sb.append(datebuffer[2]);
		sb.append("-");
		sb.append(datebuffer[3]);
		sb.append(" ");
		sb.append(timebuffer[0]);
		sb.append(":");
		sb.append(timebuffer[1]);
		sb.append(":");
		sb.append(timebuffer[2]);

		return sb.toString();
	}

	public static int dayNightFlag(double ts) {
		Calendar calendar = Calendar.getInstance();

		calendar.setTimeInMillis((long) (ts * 1000));

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Hours 7 through 21 count as day (0); 22:00 through 06:59 counts as night (1), in the
		// default time zone.
		if (hour >= 7 && hour < 22) {
			return 0;// day
		} else {
			return 1;// night
		}
	}

	public static byte[] currentDateBytes() {
		byte[] dateTime = new byte[7];
		Calendar calendar = Calendar.getInstance();
		// The year is split into century and year in century, so 2015 gives 20 and 15;
		// Calendar.MONTH is zero-based, hence the +1 on the next line.
		dateTime[0] = (byte) (calendar.get(Calendar.YEAR) / 100);
		dateTime[1] = (byte) (calendar.get(Calendar.YEAR) % 100);
		dateTime[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
		dateTime[3] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		dateTime[4] = (byte) (calendar.get(Calendar.HOUR_OF_DAY) % 100);
		dateTime[5] = (byte) (calendar.get(Calendar.MINUTE) % 100);
		dateTime[6] = (byte) (calendar.get(Calendar.SECOND) % 100);

		return dateTime;
	}

	public static Calendar parseDateTimeToCalendar(String times) {
		Date date = new Date();
		try {
			// Parses with the yyyy年MM月 pattern; if parsing fails, date keeps the current time from
			// new Date().
			date = yearMonthFormat.parse(times);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar formatDate = Calendar.getInstance();
		formatDate.setTime(date);
		return formatDate;
	}

	/**
	 * 获得当前月份，1～12
	 * 
	 * @return
	 */
	public static int currentMonth() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.MONTH) + 1;
	}

	public static String formatMonthDay(Calendar calendar) {
		// Month and day are not padded, so month index 2 and day 5 print as "3.5".
		return (calendar.get(Calendar.MONTH) + 1) + "."
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static String formatDottedYearMonthDay(Calendar calendar) {
		StringBuilder sb = new StringBuilder();
		sb.append(calendar.get(Calendar.YEAR)).append(".");
		// twoDigitFormat pads month and day, so month index 2 and day 5 print as "03" and "05".
		sb.append(DateUtil.twoDigitFormat
				.format(calendar.get(Calendar.MONTH) + 1)).append(".");
		sb.append(DateUtil.twoDigitFormat.format(calendar
				.get(Calendar.DAY_OF_MONTH)));

		return sb.toString();
	}

	public static String formatChineseYearMonth(Calendar calendar) {
		StringBuilder sb = new StringBuilder();
		sb.append(calendar.get(Calendar.YEAR)).append("年");
		sb.append(calendar.get(Calendar.MONTH) + 1).append("月");

		return sb.toString();
	}

	public static String formatChineseDateTimeFull(Calendar calendar) {
		// The pattern has year, month and day only, so no time of day appears.
		return chineseDateFormat.format(calendar.getTime());
	}

	public static String formatCompactDate(Calendar calendar) {
		return compactDateFormat.format(calendar.getTime());
	}

	public static String formatDayOffset(Calendar calendar, int offset) {
		// This changes the caller's Calendar, and the offset stays after return, so repeated calls
		// on the same object add up.
		calendar.add(Calendar.DAY_OF_MONTH, offset);
		return chineseMonthDayFormat.format(calendar.getTime());
	}

	public static String formatDottedMinute(Calendar calendar) {
		return dottedMinuteFormat.format(calendar.getTime());
	}

	/**
	 * @param string
	 * @param pattern
	 *            "yyyy-MM-dd HH:mm:ss"
	 * @return Calendar
	 */
	public static Calendar parseWithPattern(String string, String pattern) {
		Calendar c = Calendar.getInstance();
		try {
			// On a parse failure the Calendar keeps the current time from getInstance.
			c.setTime(new SimpleDateFormat(pattern).parse(string));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return c;
	}

	public static String formatWithPattern(Calendar calendar, String pattern) {
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/**
	 * @param date
	 * @param pattern
	 * @return 解析失败时为null
	 */
	public static Date parseDateWithPattern(String date, String pattern) {
		DateFormat df = new SimpleDateFormat(pattern);
		Date data = null;
		try {
			// Returns null on a parse failure; parseMinuteToSeconds, parseDateTimeToSecondsValue,
			// parseDateTimeToMillis and addSecondsToString depend on that.
			data = df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 格式化为HH:mm:ss
	 * 
	 * @param filed
	 * @return
	 */
	public static String formatTime(Date filed) {
		return new SimpleDateFormat("HH:mm:ss").format(filed);
	}

	/**
	 * 把double 类似 1432695821.875按pattern格式化
	 * 
	 * @param pattern
	 *            yyyy-MM-dd HH:mm:ss
	 * @param packSeconds
	 * @return
	 */
	public static String formatTimestampWithPattern(double packSeconds,
			String pattern) {
		// Scales seconds to milliseconds and truncates; SimpleDateFormat.format reads the boxed
		// Long as a millisecond count.
		Long l = Double.valueOf(packSeconds * 1000).longValue();

		return new SimpleDateFormat(pattern).format(l);
	}

	public static String formatDuration(int totalSeconds) {
		// 3725 seconds gives 1 hour, 2 minutes and 5 seconds, printed "01:02:05"; hours above 99
		// print with more than two digits.
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

}
