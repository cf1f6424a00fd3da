/*
 * Response to command 0x14. Its payload is ignored, so it carries no data.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

public class RawResp extends CmdResponse {

    public RawResp() {
    }

    @Override
    public byte getCmdType() {
        return 0x14;
    }

    @Override
    public void parsePayload(byte[] payload) {

    }
}
