/*
 * Command 22 with payload byte 2, the rejecting counterpart of ConfirmAcceptReq.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

/**
 * 操作确认（拒绝）
 *
 */
public class ConfirmRejectReq extends BleCommand<ConfirmResp> {

    public ConfirmRejectReq() {
        // Sets a 40 000 ms timeout and 0 retries. The accept request keeps the inherited defaults.
        timeoutMs = 40 * 1000;
        retries = 0;
    }

    @Override
    public byte getCmdType() {
        return 22;
    }

    @Override
    public byte[] getPayload() {
        return new byte[]{2};
    }

    @Override
    protected Class<ConfirmResp> getResponseClass() {
        return ConfirmResp.class;
    }

    @Override
    public int getFlags() {
        return 1;
    }
}
