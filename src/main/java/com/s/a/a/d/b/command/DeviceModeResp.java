/*
 * Holds the mode value read from a type 0x1E reply.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;
import com.s.a.util.HexUtil;

public class DeviceModeResp extends CmdResponse {
    private int mode;

    @Override
    public byte getCmdType() {
        return 0x1E;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void parsePayload(byte[] payload) {
        // Bytes 3 and 2 are read little-endian. For example, payload[2]=0x01 and payload[3]=0x00
        // give "0001", which is 1. A payload shorter than 4 bytes throws
        // ArrayIndexOutOfBoundsException.
        mode = HexUtil.hexToInt(HexUtil.bytesToHexString(new byte[]{payload[3], payload[2]}));
    }

    public int getMode() {
        return mode;
    }
}
