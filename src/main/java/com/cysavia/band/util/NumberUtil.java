package com.cysavia.band.util;

public class NumberUtil {

	/** How many times start is shifted left to give flag (toIndex(4, 1) == 2); -1 if never. */
	public static int toIndex(int flag, int start) {
		int value = start;
		for (int n = 0; n < 32 && value != 0; n++, value <<= 1) {
			if (value == flag) {
				return n;
			}
		}
		return -1;
	}
}
