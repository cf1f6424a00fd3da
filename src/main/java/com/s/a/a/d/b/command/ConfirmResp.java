package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

import org.b.c_2;

/**
 * Resp: Confirm
 *
 */
public class ConfirmResp extends CmdResponse {

    private static final c_2 LOG = org.b.d.a(ConfirmResp.class.getSimpleName());

    public ConfirmResp() {
    }

    @Override
    public byte getCmdType() {
        return 22;
    }

    @Override
    public void parsePayload(byte[] payload) {
        if (payload[0] == 0x0) {
            LOG.c("confirm fail!");
            confirmed = false;
        } else if (payload[0] == 0x1) {
            LOG.c("confirm succ!");
            confirmed = true;
        }
    }

    private boolean confirmed;

    public boolean isConfirmed() {
        return confirmed;
    }
}
