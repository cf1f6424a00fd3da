/*
 * Response to command 0x10 that keeps the first payload byte as the setting value.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

public class ByteSettingResp extends CmdResponse {

    public ByteSettingResp() {
    }

    @Override
    public byte getCmdType() {
        return (byte) 0x10;
    }

    @Override
    public void parsePayload(byte[] payload) {
        // A null or empty payload leaves value unchanged, which is 0 unless setValue was called
        // first.
        if (payload != null && payload.length > 0) {
            value = payload[0];
        }
    }

    ////////////////////////////////////// 业务属性 //////////////////////////////////////
    private byte value;

    public void setValue(byte value) {
        this.value = value;
    }

    public byte getValue() {
        return value;
    }
}
