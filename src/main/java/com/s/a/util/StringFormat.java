/*
 * Turns numbers and hex strings into display text: cents to decimal amounts, hex to decimal,
 * packed hex second counts to calendar dates, and a tagged hex record to one of its values.
 * parseDateFields does the calendar work, and formatDateTime and formatTimestamp lay out its
 * fields using padTwoDigits. No method keeps state.
 */
package com.s.a.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class StringFormat {
	private static final int STATE_ZERO = 0;
	private static final int STATE_ONE = STATE_ZERO + 1;
	private static final int STATE_TWO = STATE_ZERO + 2;
	private static final int STATE_THREE = STATE_ZERO + 3;
	private static final int STATE_FOUR = STATE_ZERO + 4;
	private static final int STATE_FIVE = STATE_ZERO + 5;

	public static String formatHexPadded(int seqNumber) {

		// For example, 5 becomes 500, then "1f4", then "000001f4". Negative input already gives
		// eight hex digits.
		int temp = seqNumber * 100;
		String str = String.valueOf(Integer.toHexString(temp));
		String zeroes = "";
		if (str.length() < 8) {
			for (int idx = 0; idx < 8 - str.length(); idx++) {
				zeroes += "0";
			}
			return zeroes + str;
		} else {
			return str;
		}
	}

	public static String formatAmount(final long cents) {
		String amountStr = "";
		String amountVal = "";

		amountStr = String.valueOf(cents);
		// For example, 5 gives "0.05", 42 gives "0.42" and 12345 gives "123.45". The negative
		// branch counts the minus sign, so -5 gives "-0.05".
		if (cents >= 0) {
			if (amountStr.length() == 0) {
				amountVal += "0.00";
			} else if (amountStr.length() == 1) {
				amountVal = "0.0" + cents;
			} else if (amountStr.length() == 2) {
				amountVal = "0." + cents;
			} else {
				amountVal = amountStr.substring(0, amountStr.length() - 2);
				String dot = amountStr.substring(amountStr.length() - 2);
				amountVal += "." + dot;
			}
		} else {
			if (amountStr.length() == 2) {
				amountVal = "-0.0" + -cents;
			} else if (amountStr.length() == 3) {
				amountVal = "-0." + -cents;
			} else {
				amountVal = amountStr.substring(0, amountStr.length() - 2);
				String dot = amountStr.substring(amountStr.length() - 2);
				amountVal += "." + dot;
			}
		}
		return amountVal;
	}

	public static String hexToDecimalString(String strHex) {
		// Throws NumberFormatException on non-hex text. For example, "ff" gives "255".
		Long total = Long.valueOf(strHex, 16);
		return String.valueOf(total);
	}

	public static List<String> splitFixedWidth(String msg, int width) {

		List<String> items = new ArrayList<String>();
		int ref = 0;
		// Drops any tail shorter than width, so "abcdefg" with width 3 gives ["abc", "def"]. A
		// width of 0 throws ArithmeticException.
		int total = msg.length() / width;
		for (int index = 0; index < total; index++) {
			items.add(msg.substring(ref, ref + width));
			ref += width;
		}
		return items;
	}

	public static long hexToLong(String strHex) {
		long result = 0L;
		result = Long.valueOf(strHex, 16);
		return result;
	}

	public static String padTwoDigits(int value) {
		String result = String.valueOf(value);
		if ((result == null) || (result.length() == 0)) {
			result = "00";
		} else if (result.length() == 1) {
			result = "0" + result;
		}
		return result;
	}

	public static String formatCents(String cents) {
		String amountVal = "";
		// Works like formatAmount on digit text, and an empty string gives "0.00".
		if (cents.length() == 0) {
			amountVal += "0.00";
		} else if (cents.length() == 1) {
			amountVal = "0.0" + cents;
		} else if (cents.length() == 2) {
			amountVal = "0." + cents;
		} else {
			amountVal = cents.substring(0, cents.length() - 2);
			String dot = cents.substring(cents.length() - 2);
			amountVal += "." + dot;
		}
		return amountVal;
	}

	public static String negateHex(String strHex) {
		Long total = Long.valueOf(strHex, 16);
		// Subtracts the parsed value from 0x1000000, so "ff" gives "16776961".
		Long temp = 16777216L - total;
		return String.valueOf(temp);
	}

	public static String formatDateTime(String hexTime) {
		String dateStr = "";
		// Any input not exactly 8 characters long gives an empty string. For example, "00015180"
		// gives "1995.01.02 00:00".
		if ((hexTime != null) && (hexTime.length() == 8)) {
			int[] timeArr = parseDateFields(hexTime);
			int year = timeArr[0];
			int month = timeArr[1];
			int day = timeArr[2];
			int hour = timeArr[3];
			int minute = timeArr[4];
			dateStr = dateStr + year + ".";
			dateStr = dateStr + padTwoDigits(month) + ".";
			dateStr = dateStr + padTwoDigits(day) + " ";
			dateStr = dateStr + padTwoDigits(hour) + ":";
			dateStr = dateStr + padTwoDigits(minute);
		}
		return dateStr;
	}

	public static String formatTimestamp(String hexTime) {
		String dateStr = "";
		if ((hexTime != null) && (hexTime.length() == 8)) {
			int[] timeArr = parseDateFields(hexTime);
			int year = timeArr[0];
			int month = timeArr[1];
			int day = timeArr[2];
			int hour = timeArr[3];
			int minute = timeArr[4];
			int second = timeArr[5];
			// Builds yyyyMMddHHmmss, and also prints the result to standard output.
			dateStr = dateStr + year + padTwoDigits(month);
			dateStr = dateStr + padTwoDigits(day);
			dateStr = dateStr + padTwoDigits(hour);
			dateStr = dateStr + padTwoDigits(minute);
			dateStr = dateStr + padTwoDigits(second);
			System.out.println("strTime:" + dateStr);
		}
		return dateStr;
	}

	/**
	 * Reads the hex input as seconds counted from the start of 1995 and returns {year, month, day,
	 * hour, minute, second, -1}. Eight hex digits above 7FFFFFFF throw NumberFormatException.
	 */
	public static int[] parseDateFields(String inData) {
		int nDay = 0;
		int nMon = 0;
		int[] MonthDays = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		int nYear = 1995;

		int[] timeArr = new int[] { -1, -1, -1, -1, -1, -1, -1 };

		nDay = Integer.parseInt(inData.trim(), 16) / 3600 / 24;
		timeArr[3] = ((Integer.parseInt(inData.trim(), 16) / 3600) % 24);
		timeArr[4] = ((Integer.parseInt(inData.trim(), 16) / 60) % 60);
		timeArr[5] = (Integer.parseInt(inData.trim(), 16) % 60);

		// The hex round trip returns the same non-negative value, and adding 1 makes the day
		// 1-based. For example, 86400 seconds gives day 2 of January 1995.
		nDay = Integer.parseInt(Integer.toHexString(nDay), 16) + 1;

		// Treats every year divisible by 4 as a leap year of 366 days.
		while (((nDay > 365) && (nYear % 4 != 0)) || ((nDay > 366) && (nYear % 4 == 0))) {
			if (nYear % 4 != 0) {
				nDay -= 365;
			} else {
				nDay -= 366;
			}
			nYear++;
		}
		timeArr[0] = nYear;

		// February (index 1) has 29 days in those years, and the loop stops once nDay fits in
		// month nMon.
		while (nMon < 12 && ((nYear % 4 != 0 && nDay > MonthDays[nMon]) || (nYear % 4 == 0 && nMon != 1 && nDay > MonthDays[nMon]) || (nYear % 4 == 0 && nMon == 1 && nDay > 29))) {
			if ((nYear % 4 == 0) && (nMon == 1)) {
				nDay -= 29;
			} else {
				nDay -= MonthDays[nMon];
			}
			nMon++;
		}
		timeArr[1] = (nMon + 1);
		timeArr[2] = nDay;
		return timeArr;
	}

	public static String parseTlvValue(String data) {
		String retData = "";
		int TextLen = 0;
		int startPos = 0;
		int endPos = 0;
		String tempData = "";

		if (data.length() > 4) {
			// A first byte other than 70 leaves the length at 0, so the result is empty.
			if ("70".equals(data.substring(0, 2))) {
				TextLen = Integer.valueOf(data.substring(2, 4), 16);
			}
			if (data.length() >= TextLen * 2 + 4) {
				tempData = data.substring(4, TextLen * 2 + 4);
				// Steps one hex byte at a time and takes the first 5A byte, reading its length
				// from the next byte. For "70075A051234567890", startPos is 4 and endPos is 5.
				for (int ii = 0; ii < tempData.length() - 4; ii += 2) {
					if ("5A".equalsIgnoreCase(tempData.substring(ii, ii + 2))) {
						startPos = ii + 4;
						endPos = Integer.valueOf(tempData.substring(ii + 2, ii + 4), 16);
						break;
					}
				}
				if ((endPos > 0) && (tempData.length() >= startPos + endPos * 2)) {
					retData = tempData.substring(startPos, startPos + endPos * 2);
					// Drops the last hex character, so the example gives "123456789".
					retData = retData.substring(0, retData.length() - 1);
				}
			}
		}
		return retData;
	}

	public static String formatThousands(String pan) {
		String result = "";
		if (StringUtils.isNumeric(pan)) {
			// For example, "1234567" gives "1,234,567". Input that is not numeric comes back
			// unchanged.
			while (pan.length() > 3) {
				result = "," + pan.substring(pan.length() - 3) + result;
				pan = pan.substring(0, pan.length() - 3);
			}
			result = pan + result;
		} else {
			result = pan;
		}
		return result;
	}

	public static String incrementNumber(String number) {
		// For example, "41" gives "42". Digit strings beyond the int range make parseInt throw.
		return StringUtils.isNumeric(number) ? String.valueOf(Integer.parseInt(number) + 1) : number;
	}

}
