/*
 * Command 0x5 with an empty payload that expects a ResetResp.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

import org.slf4j.Logger;

public class ResetReq extends BleCommand<ResetResp> {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(ResetReq.class.getSimpleName());

    public ResetReq() {
        // Overrides the inherited retry count with 0.
        retries = 0;
    }

    @Override
    public byte getCmdType() {
        return 0x5;
    }

    @Override
    public byte[] getPayload() {
        // A new zero-length array is returned on every call.
        byte[] payload = new byte[0];
        return payload;
    }

    @Override
    protected Class<ResetResp> getResponseClass() {
        return ResetResp.class;
    }
}
