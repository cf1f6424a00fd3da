/*
 * Response to command 0xc. parsePayload ignores the payload, so the response carries no data.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

/**
 * Resp: Send Text For Preview
 *
 */
public class TextPushResp extends CmdResponse {

    public TextPushResp() {
    }

    @Override
    public byte getCmdType() {
        return (byte) 0xc;
    }

    @Override
    public void parsePayload(byte[] payload) {

    }
}
