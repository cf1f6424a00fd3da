/*
 * Command 0x14 that sends the caller's bytes unchanged as its payload and expects a RawResp.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

public class RawReq extends BleCommand<RawResp> {

    private byte[] data;

    public RawReq(byte[] data) {
        this.data = data;
    }

    @Override
    public byte getCmdType() {
        return (byte) 0x14;
    }

    @Override
    public byte[] getPayload() {
        // The stored array itself is returned, so changes made to it after construction reach the
        // payload.
        byte[] payload= data;
        return payload;
    }

    @Override
    protected Class<RawResp> getResponseClass() {
        return RawResp.class;
    }
}
