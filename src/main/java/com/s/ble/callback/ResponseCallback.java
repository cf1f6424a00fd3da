/*
 * Single-method callback that receives one response as a byte array.
 */
package com.s.ble.callback;

public interface ResponseCallback {
	void onResponse(byte[] response);
}
