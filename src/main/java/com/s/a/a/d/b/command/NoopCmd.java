/*
 * An asynchronous command of type 0 with no retries, a null payload and GenericAckResp as its
 * reply type. toFrame throws unconditionally, so this command is never framed itself.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

public class NoopCmd extends BleCommand<GenericAckResp> {

    public NoopCmd() {
        super();
        this.async = true;
        this.retries = 0;
    }

    @Override
    protected Class<GenericAckResp> getResponseClass() {
        return GenericAckResp.class;
    }

    @Override
    public byte getCmdType() {
        return 0;
    }

    @Override
    public byte[] getPayload() {
        return null;
    }

    @Override
    public byte[] toFrame() {
        throw new UnsupportedOperationException("rawCmd no support!");
    }

}
