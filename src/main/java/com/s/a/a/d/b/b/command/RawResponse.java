/*
 * Generic 0x1E reply for the three mode commands. It keeps the payload array as received, without
 * copying it, and callers read it through getRawData.
 */
package com.s.a.a.d.b.b.command;

import com.meldavex.ble.command.CmdResponse;

public class RawResponse extends CmdResponse {

    private byte[] rawData;

    @Override
    public byte getCmdType() {
        return CommandMarker.CMD_TYPE;
    }

    @Override
    public void parsePayload(byte[] payload) {
        this.rawData = payload;
    }

    public byte[] getRawData() {
        return rawData;
    }
}
