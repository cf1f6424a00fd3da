/*
 * Callback contract for REST requests: parsed success, or error code and message.
 */
package com.zalsarel.android.api.net;

public interface RestApi {

	interface RequestCallback<T> {
		void onSuccess(String url, T response);

		void onResponseError(int code, String message);
	}
}
