/*
 * Sends command type 29 with an empty payload and no retries. The reply is parsed into StatusResp,
 * which keeps its first payload byte.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

public class GetStatusCmd extends BleCommand<StatusResp> {
    public GetStatusCmd() {
        this.retries = 0;
    }

    @Override
    protected Class<StatusResp> getResponseClass() {
        return StatusResp.class;
    }

    @Override
    public byte getCmdType() {
        return 29;
    }

    @Override
    public byte[] getPayload() {
        return new byte[0];
    }

}
