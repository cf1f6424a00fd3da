/*
 * Command 0x10 that sends a single byte setting and expects a ByteSettingResp.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;
import com.s.a.util.HexUtil;

public class ByteSettingReq extends BleCommand<ByteSettingResp> {

    public static byte BYTE_OFF = 0;
    public static byte BYTE_ON = 1;
    public static byte BYTE_MAX = HexUtil.intToByte(255);

    private byte value;

    public ByteSettingReq(byte value) {
        this.value = value;
    }

    @Override
    public byte getCmdType() {
        return (byte) 0x10;
    }

    @Override
    public byte[] getPayload() {
        // The payload is always exactly one byte: the value given to the constructor.
        byte[] payload = new byte[1];
        payload[0] = value;
        return payload;
    }

    @Override
    protected Class<ByteSettingResp> getResponseClass() {
        return ByteSettingResp.class;
    }
}
