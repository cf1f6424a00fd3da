package com.zalsarel.android.api.net.error;

import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

public class NetErrorParser {

	/** HTTP status of the reply, 0 when there was none (timeout, no connection). */
	public static int parseApplicationErrorCode(VolleyError error) {
		return error != null && error.networkResponse != null ? error.networkResponse.statusCode : 0;
	}

	/** Body of the error reply, else the error's own message. */
	public static String parseMessageWithVolleyError(VolleyError error) {
		if (error == null) {
			return null;
		}
		if (error.networkResponse != null && error.networkResponse.data != null
				&& error.networkResponse.data.length > 0) {
			try {
				return new String(error.networkResponse.data, "utf-8");
			} catch (UnsupportedEncodingException e) {
				// utf-8 is always there
			}
		}
		return error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName();
	}
}
