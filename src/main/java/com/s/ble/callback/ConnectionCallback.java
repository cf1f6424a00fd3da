/*
 * Callback for connection outcomes: connected, failed, or a retry request.
 */
package com.s.ble.callback;

public interface ConnectionCallback {
	void onConnected();
	void onConnectFailed();
	void onRetry();
}
