/*
 * Acknowledgement response of type 0 that ignores its payload; ApduReq expects this response.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;

/**
 * Generic Ack Command
 *
 */
public class GenericAckResp extends CmdResponse {

    public GenericAckResp() {
    }

    @Override
    public byte getCmdType() {
        return 0;
    }

    @Override
    public void parsePayload(byte[] payload) {

    }
}
