/*
 * Checked BLE error that carries either an integer code or a message.
 */
package com.zalsarel.lib.core.exception;

public class BleException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays 0 when the message constructor is used.
	 */
	private int mError = 0;
	
	public BleException(int error) {
		super();
		this.mError = error;
	}
	
	public BleException(String detailMessage) {
		super(detailMessage);
	}
	
	public int getError() {
		return mError;
	}
}
