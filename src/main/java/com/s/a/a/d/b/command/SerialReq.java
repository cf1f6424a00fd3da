/*
 * Command 25 with an empty payload and flags 1. It asks for the device serial number, which
 * SerialResp parses.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

/**
 * 获取序列号
 *
 */
public class SerialReq extends BleCommand<SerialResp> {

    public SerialReq() {
    }

    @Override
    public byte getCmdType() {
        return 25;
    }

    @Override
    public byte[] getPayload() {
        return new byte[0];
    }

    @Override
    protected Class<SerialResp> getResponseClass() {
        return SerialResp.class;
    }

    @Override
    public int getFlags() {
        return 0x1;
    }
}
