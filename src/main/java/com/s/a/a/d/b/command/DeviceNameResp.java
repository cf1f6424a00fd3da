/*
 * Response to command 0x1b. parsePayload ignores the payload, so it holds no data.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

/**
 * Resp: Change Device Name
 *
 */
public class DeviceNameResp extends CmdResponse {

    @Override
    public byte getCmdType() {
        return (byte) 0x1b;
    }

    @Override
    public void parsePayload(byte[] payload) {

    }
}
