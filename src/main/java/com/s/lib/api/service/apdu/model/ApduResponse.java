/*
 * Base result type carrying one int status. A new instance reads STATUS_FAILED (-1000) until
 * setStatus is called, so any path that never sets it reports failure.
 */
package com.s.lib.api.service.apdu.model;

public class ApduResponse {
	
	public static final int STATUS_OK = 0;

	public static final int STATUS_FAILED = -1000;
	public static final int STATUS_ERROR_1001 = -1001;
	public static final int STATUS_ERROR_1002 = -1002;
	public static final int STATUS_ERROR_1003 = -1003;
	public static final int STATUS_ERROR_1004 = -1004;
	
	private int status = STATUS_FAILED;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
