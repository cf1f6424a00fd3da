/*
 * Command 0x2 that sends the caller's bytes as its payload and expects a StateQueryResp.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

import org.slf4j.Logger;

public class StateQueryReq extends BleCommand<StateQueryResp> {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(StateQueryReq.class.getSimpleName());

    private byte[] payload2;

    public StateQueryReq(byte[] payload2) {
        this.payload2 = payload2;
    }

    @Override
    public byte getCmdType() {
        return (byte) 0x2;
    }

    @Override
    public byte[] getPayload() {
        // The constructor's array is returned as it is, including null.
        return payload2;
    }

    @Override
    protected Class<StateQueryResp> getResponseClass() {
        return StateQueryResp.class;
    }
}
