/*
 * Represents a 0x1E reply that starts 0x7F, 0 or has no payload at all; the payload is not parsed.
 */
package com.s.a.a.d.b.b.command;

import com.meldavex.ble.command.CmdResponse;

public class ExtendedCommandZero extends CmdResponse {

    @Override
    public void parsePayload(byte[] payload) {
    }

    @Override
    public byte getCmdType() {
        return CommandMarker.CMD_TYPE;
    }
}
