/*
 * Command 0x8 that sends a caller-supplied APDU as its payload and expects a GenericAckResp.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

import org.slf4j.Logger;

/**
 * APDU Request in Secure Channel
 *
 */
public class ApduReq extends BleCommand<GenericAckResp> {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(ApduReq.class.getSimpleName());

    private byte[] apdu;

    public ApduReq(byte[] payload, boolean async) {
        // Overrides the inherited retry count with 0.
        retries = 0;

        this.apdu = payload;
        this.async = async;
    }

    @Override
    public byte getCmdType() {
        return (byte) 0x8;
    }

    @Override
    public byte[] getPayload() {
        // The caller's array is returned directly, so changes made to it after construction change
        // what is sent.
        return this.apdu;
    }

    @Override
    protected Class<GenericAckResp> getResponseClass() {
        return GenericAckResp.class;
    }
}
