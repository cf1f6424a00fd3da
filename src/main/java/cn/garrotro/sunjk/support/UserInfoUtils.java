/*
 * URL-encodes and URL-decodes strings as UTF-8 form data. A null input gives an empty string
 * instead of null.
 */
package cn.garrotro.sunjk.support;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class UserInfoUtils {
	private static final String CHARSET = "utf-8";

	/**
	 * 解码
	 */
	public static String decode(String value) {
		String ret = "";
		if (value == null) {
			ret = "";
		} else {
			try {
				// A malformed percent sequence makes URLDecoder throw IllegalArgumentException,
				// which this catch does not handle.
				ret = URLDecoder.decode(value, CHARSET);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 编码
	 */
	public static String encode(String value) {
		String ret = "";
		if (value == null) {
			ret = "";
		} else {
			try {
				// Spaces become "+": "a b" encodes to "a+b".
				ret = URLEncoder.encode(value, CHARSET);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
}
