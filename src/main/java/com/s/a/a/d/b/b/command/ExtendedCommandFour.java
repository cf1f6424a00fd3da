/*
 * Represents a 0x1E reply whose payload starts 0x7F, 4; it reads nothing from the payload.
 */
package com.s.a.a.d.b.b.command;

import com.meldavex.ble.command.CmdResponse;

public class ExtendedCommandFour extends CmdResponse {

    @Override
    public void parsePayload(byte[] payload) {
    }

    @Override
    public byte getCmdType() {
        return CommandMarker.CMD_TYPE;
    }
}
