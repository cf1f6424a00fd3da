/*
 * Builds a four-byte request that sends a two-byte city code under command type 0x1E. Its reply is
 * typed as ExtendedCommandZero, which is what ResponseParser creates for a 0x7F, 0 payload.
 */
package com.s.a.a.d.b.b.command;

import com.meldavex.ble.command.BleCommand;
import org.apache.commons.lang3.ArrayUtils;

public class CityCodeCommand extends BleCommand<ExtendedCommandZero> {

    private byte[] cityCode;

    public CityCodeCommand(byte[] cityCode) {
        // Only a two-byte array is accepted, because getPayload reads indexes 0 and 1. The array
        // is kept by reference.
        if (cityCode == null || cityCode.length != 2) {
            throw new IllegalArgumentException("cityCode error!!");
        }
        this.cityCode = cityCode;
    }

    @Override
    public byte getCmdType() {
        return CommandMarker.CMD_TYPE;
    }

    @Override
    protected Class<ExtendedCommandZero> getResponseClass() {
        return ExtendedCommandZero.class;
    }

    @Override
    public byte[] getPayload() {
        // The layout is 0x7F, 0, then the two code bytes swapped: code {0x12, 0x34} gives 7F 00 34
        // 12.
        return ArrayUtils.addAll(ArrayUtils.add(new byte[]{0x7F, 0}, cityCode[1]), new byte[]{cityCode[0]});
    }
}
