package com.cysavia.band.util;

/**
 * CRC-16 of sync frames and firmware chunks: polynomial 0x1021, start value as given (0 from the
 * callers, i.e. CRC-16/XMODEM). The band firmware's choice is not visible in the code.
 */
public class ChecksumCalculator {

	public static int update(int crc, byte[] buf, int len) {
		for (int i = 0; i < len; i++) {
			crc ^= (buf[i] & 0xff) << 8;
			for (int b = 0; b < 8; b++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xffff;
		}
		return crc;
	}

	public static int finish(int crc) {
		return crc & 0xffff;
	}

	public static short toCrc16(int crc) {
		return (short) finish(crc);
	}

	public static int calculate(byte[] buf) {
		return finish(update(0, buf, buf.length));
	}
}
