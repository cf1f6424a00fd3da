package com.f.logging;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Optional encryption of log text: the message bytes XOR the key bytes, as Base64.
 */
public class LogMessageCoder {

	public static String encrypt(String msg, String key) {
		if (msg == null || key == null || key.length() == 0) {
			return msg;
		}
		Charset utf8 = Charset.forName("UTF-8");
		byte[] data = msg.getBytes(utf8);
		byte[] k = key.getBytes(utf8);
		for (int i = 0; i < data.length; i++) {
			data[i] ^= k[i % k.length];
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
