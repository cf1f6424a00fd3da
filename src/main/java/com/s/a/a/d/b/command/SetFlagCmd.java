/*
 * Sends command type 0x20 with the single flag byte passed to the constructor. SetFlagResp reads
 * the reply's first byte back.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;
import com.s.a.util.HexUtil;

public class SetFlagCmd extends BleCommand<SetFlagResp> {

    public static byte FLAG_ALL;
    public static byte FLAG_OFF;
    public static byte FLAG_ON;

    private byte flag;

    static {
        // 255 is outside the signed byte range, so it is converted through HexUtil.intToByte
        // instead of being assigned directly.
        FLAG_ALL = HexUtil.intToByte(255);
        FLAG_OFF = 0;
        FLAG_ON = 1;;
    }

    public SetFlagCmd(byte flag) {
        this.flag = flag;
    }

    @Override
    protected Class<SetFlagResp> getResponseClass() {
        return SetFlagResp.class;
    }

    @Override
    public byte getCmdType() {
        return 0x20;
    }

    @Override
    public byte[] getPayload() {
        return new byte[] { flag };
    }
}
