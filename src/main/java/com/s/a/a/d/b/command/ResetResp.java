/*
 * Response to command 0x5. parsePayload ignores the payload, so it carries no data.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

public class ResetResp extends CmdResponse {

    public ResetResp() {
    }

    @Override
    public byte getCmdType() {
        return (byte) 0x5;
    }

    @Override
    public void parsePayload(byte[] payload) {

    }
}
