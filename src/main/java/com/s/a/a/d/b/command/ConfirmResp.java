/*
 * Response to command 22 that records, from the first payload byte, whether the device confirmed.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

import org.slf4j.Logger;

/**
 * Resp: Confirm
 *
 */
public class ConfirmResp extends CmdResponse {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(ConfirmResp.class.getSimpleName());

    public ConfirmResp() {
    }

    @Override
    public byte getCmdType() {
        return 22;
    }

    @Override
    public void parsePayload(byte[] payload) {
        // 0 means failure and 1 means success. Any other value leaves confirmed as it was, false
        // by default. An empty payload throws ArrayIndexOutOfBoundsException.
        if (payload[0] == 0x0) {
            LOG.info("confirm fail!");
            confirmed = false;
        } else if (payload[0] == 0x1) {
            LOG.info("confirm succ!");
            confirmed = true;
        }
    }

    private boolean confirmed;

    public boolean isConfirmed() {
        return confirmed;
    }
}
