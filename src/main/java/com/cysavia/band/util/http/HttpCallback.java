package com.cysavia.band.util.http;

/** Called on the main thread: onStart, then onSuccess or onFailure, then onFinish. */
public interface HttpCallback {

	void onStart();

	void onSuccess(int statusCode, String response);

	void onFailure(int statusCode, String response, Throwable error);

	void onFinish();
}
