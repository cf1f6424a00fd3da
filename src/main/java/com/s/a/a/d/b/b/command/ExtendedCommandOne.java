/*
 * A 0x1E response subtype of ExtendedCommandZero whose parsing also reads nothing.
 */
package com.s.a.a.d.b.b.command;

public class ExtendedCommandOne extends ExtendedCommandZero {

    @Override
    public byte getCmdType() {
        return CommandMarker.CMD_TYPE;
    }

    @Override
    public void parsePayload(byte[] payload) {
    }
}
