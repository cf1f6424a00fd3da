/*
 * Response with an empty body and command id 0x60 0x80. The base-class initializeAuthResponse is
 * called during construction.
 */
package com.zalsarel.lib.core.response;

public class M2ScaleUpgradeBLEResponse extends BaseAppResponseV2 {
	
	public M2ScaleUpgradeBLEResponse() {
		super.initializeAuthResponse();
	}
	
	@Override
	public byte[] getRealDataBody() {
		// A new empty array is returned on each call.
		return new byte[0];
	}
	
	@Override
	public byte[] getResponseCommandId() {
		return new byte[] { (byte) 0x60, (byte) 0x80 };
	}
	
}
