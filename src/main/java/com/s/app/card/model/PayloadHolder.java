/*
 * Mutable holder for one BleDevice reference that can be replaced after construction; neither the
 * constructor nor the setter checks its argument.
 */
package com.s.app.card.model;

import com.s.sdk.ble.comm.device.BleDevice;

public class PayloadHolder {
	private BleDevice payload;
	public PayloadHolder(BleDevice payload){
		this.payload = payload;
	}
	
	public BleDevice getPayload(){
		return this.payload;
	}
	public void setPayload(BleDevice inPayload){
		this.payload = inPayload;
	}
}
