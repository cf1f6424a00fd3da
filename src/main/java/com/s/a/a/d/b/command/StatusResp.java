/*
 * Keeps the first payload byte of a type 29 reply as status2. A null or empty payload leaves it
 * unchanged, 0 by default.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

public class StatusResp extends CmdResponse {

	private byte status2;
	
	@Override
	public byte getCmdType() {
		return 29;
	}

	@Override
	public void parsePayload(byte[] payload) {
		if (payload == null || payload.length <= 0) {
			return;
		}
		status2 = payload[0];
	}

	public void setStatus2(byte status2) {
		this.status2 = status2;
	}

	public byte getStatus2() {
		return status2;
	}

}
