/*
 * Parses a type 0x20 reply by keeping its first payload byte as the flag.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

public class SetFlagResp extends CmdResponse {

    private byte flag;

    @Override
    public byte getCmdType() {
        return 0x20;
    }

    public void setFlag(byte flag) {
        this.flag = flag;
    }

    @Override
    public void parsePayload(byte[] payload) {
        // A null or empty payload leaves flag at its previous value, which is 0 on a new object.
        if (payload == null || payload.length <= 0) {
            return;
        }
        flag = payload[0];
    }

    public byte getFlag() {
        return flag;
    }

}
