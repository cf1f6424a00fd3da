/*
 * Command 0xA that sends a fixed handshake payload with flags 1 and expects a HandshakeResp.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;
import com.s.a.util.HexUtil;

/**
 * 握手认证
 *
 */
public class HandshakeReq extends BleCommand<HandshakeResp> {

    public HandshakeReq() {
    }

    @Override
    public byte getCmdType() {
        return 0xA;
    }

    @Override
    public byte[] getPayload() {
        // The payload is parsed from the same fixed hex string on every call.
        return HexUtil.hexToBytes("7761746368646174612d74687265736865722d68616e647368616b65");
    }

    @Override
    protected Class<HandshakeResp> getResponseClass() {
        return HandshakeResp.class;
    }

    @Override
    public int getFlags() {
        return 0x1;
    }
}
