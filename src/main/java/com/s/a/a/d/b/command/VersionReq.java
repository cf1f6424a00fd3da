/*
 * Command 26 with an empty payload that asks for the firmware version parsed by VersionResp.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

/**
 * 固件版本查询
 *
 */
public class VersionReq extends BleCommand<VersionResp> {

    public VersionReq() {
        // Overrides the inherited retry count with 2.
        retries = 2;
    }

    @Override
    public byte getCmdType() {
        return 26;
    }

    @Override
    public byte[] getPayload() {
        return new byte[0];
    }

    @Override
    protected Class<VersionResp> getResponseClass() {
        return VersionResp.class;
    }
}
