/*
 * Response to command 0x2. parsePayload ignores the payload, so it carries no data.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

public class StateQueryResp extends CmdResponse {

    @Override
    public byte getCmdType() {
        return (byte) 0x2;
    }

    @Override
    public void parsePayload(byte[] payload2) {

    }
}
