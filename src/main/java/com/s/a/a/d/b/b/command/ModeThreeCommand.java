/*
 * Sends a two-byte 0x1E request whose first byte is the caller's flag with mode bits 0x3 set. The
 * reply is kept as raw bytes.
 */
package com.s.a.a.d.b.b.command;

import com.meldavex.ble.command.BleCommand;

public class ModeThreeCommand extends BleCommand<RawResponse> {

    public static final byte MODE = 0x3;

    private byte flag;

    public ModeThreeCommand(byte flag) {
        // OR keeps any bits the caller already set: flag 0x80 becomes 0x83, which ResponseParser
        // masks with 0x7F back to 3.
        this.flag = (byte) (flag | MODE);
    }

    @Override
    public byte getCmdType() {
        return CommandMarker.CMD_TYPE;
    }

    @Override
    protected Class<RawResponse> getResponseClass() {
        return RawResponse.class;
    }

    @Override
    public byte[] getPayload() {
        // The second byte of the new array stays zero.
        byte[] res = new byte[2];
        res[0] = flag;
        return res;
    }
}
