/*
 * Converts between a seven-byte time layout and either text or a Calendar. The layout holds the
 * year split over two bytes, then month, day, hour, minute and second. formatDateTime reads this
 * layout and toTimeBytes writes it.
 */
package com.cysavia.band.ble;

import java.util.Calendar;

public class TimeCodec
{
	
	private static String twoDigits(int n)
	{
		return String.format("%02d", n);
	}

	/**
	 * 职责: 格式化时间
	 * 年份分成两个字节传输，如2012分成20、12
	 * @param msgBytes 格式为年(2字节)月日时分秒
	 * @return 2010-01-01 20:20:12
	 */
	public static  String formatDateTime(byte[] msgBytes)
	{
		// Masking with 0xFF reads each byte as 0 to 255. msgBytes needs at least seven entries,
		// and values over 99 print as three digits.
		int a0 = msgBytes[0] & 0xFF;
		int a1 = msgBytes[1] & 0xFF;
		int a2 = msgBytes[2] & 0xFF;
		int a3 = msgBytes[3] & 0xFF;
		int a4 = msgBytes[4] & 0xFF;
		int a5 = msgBytes[5] & 0xFF;
		int a6 = msgBytes[6] & 0xFF;
		return new StringBuffer().append(twoDigits(a0)).append(twoDigits(a1))
				.append("-").append(twoDigits(a2)).append("-")
				.append(twoDigits(a3)).append(" ").append(twoDigits(a4))
				.append(":").append(twoDigits(a5)).append(":")
				.append(twoDigits(a6)).toString();
	}
	
	
	/**
	 * 由Calendar类获得字节数组
	 */
	public static byte[] toTimeBytes(Calendar c) {
		int year = c.get(Calendar.YEAR);
		// Calendar months start at 0, so adding 1 gives the 1 to 12 value that the layout stores.
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		return new byte[] { (byte) (year / 100), (byte) (year % 100),
				(byte) month, (byte) day, (byte) hour, (byte) minute,
				(byte) second };
	}
}
