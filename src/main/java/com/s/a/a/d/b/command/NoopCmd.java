package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

/**
 * Framing always throws, so this command can never be turned into a frame.
 */
public class NoopCmd extends BleCommand<NoopResp> {

    public NoopCmd() {
        super();
        this.async = true;
        this.retries = 0;
    }

    @Override
    protected Class<NoopResp> getResponseClass() {
        return NoopResp.class;
    }

    @Override
    public byte getMarkers() {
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
