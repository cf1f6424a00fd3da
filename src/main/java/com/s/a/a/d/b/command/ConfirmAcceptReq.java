/*
 * Command 22 that sends the single byte 1 and expects a ConfirmResp. ConfirmRejectReq sends 2
 * under the same type.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

import org.slf4j.Logger;

/**
 * 操作确认（接受）
 *
 */
public class ConfirmAcceptReq extends BleCommand<ConfirmResp> {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(ConfirmAcceptReq.class.getSimpleName());

    public ConfirmAcceptReq() {
    }

    @Override
    public byte getCmdType() {
        return 22;
    }

    @Override
    public byte[] getPayload() {
        return new byte[]{1};
    }

    @Override
    protected Class<ConfirmResp> getResponseClass() {
        return ConfirmResp.class;
    }

    @Override
    public int getFlags() {
        // Flag value 1, also returned by ConfirmRejectReq, HandshakeReq, SerialReq, ShortNameReq
        // and SpeedReq.
        return 1;
    }
}
