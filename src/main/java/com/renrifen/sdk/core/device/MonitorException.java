/*
 * Unchecked exception wrapping an ErrorType; BloodPressureClient delivers it through
 * ExceptionListener instead of throwing it.
 */
package com.renrifen.sdk.core.device;

public class MonitorException extends RuntimeException{
	private ErrorType errorType;
	
	public MonitorException(ErrorType errorType)
	{
		super(errorType.toString());
		this.errorType = errorType;
	}

	public ErrorType getErrorType() {
		return errorType;
	}

	
}
