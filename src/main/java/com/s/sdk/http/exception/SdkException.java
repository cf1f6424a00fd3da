/*
 * Checked exception carrying a message and the cause it wraps.
 */
package com.s.sdk.http.exception;

public class SdkException extends Exception {

	public SdkException(String message, Throwable cause) {
		super(message, cause);
	}
}
