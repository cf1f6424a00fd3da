// Stand-in for the com.ble.core BLE helper library (not served): a failed BLE operation.
package com.ble.core.exception;

public class BleOperationException extends Exception {

	private final int code;

	public BleOperationException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return "BleOperationException{code=" + code + ", message=" + getMessage() + "}";
	}
}
