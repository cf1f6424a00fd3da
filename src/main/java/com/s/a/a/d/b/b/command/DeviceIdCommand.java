/*
 * Builds a request that sends an int device id under command type 0x1E. Its reply is typed as
 * ExtendedCommandFour, which ResponseParser creates for a payload starting 0x7F, 4.
 */
package com.s.a.a.d.b.b.command;

import com.meldavex.ble.command.BleCommand;
import com.s.a.util.ByteConverter;
import org.apache.commons.lang3.ArrayUtils;

public class DeviceIdCommand extends BleCommand<ExtendedCommandFour> {

    private int deviceId;

    public DeviceIdCommand(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public byte getCmdType() {
        return CommandMarker.CMD_TYPE;
    }

    @Override
    protected Class<ExtendedCommandFour> getResponseClass() {
        return ExtendedCommandFour.class;
    }

    @Override
    public byte[] getPayload() {
        // ByteConverter.intToBytes decides the id's byte layout, and the bytes are appended
        // unchanged.
        byte[] iv = ByteConverter.intToBytes(deviceId);
        // Adding to a null array yields {0x7F}, so the payload is 0x7F, 0x04, then the id bytes.
        return ArrayUtils.addAll(ArrayUtils.addAll(ArrayUtils.add((byte[]) null, (byte) 0x7F), new byte[]{0x4}), iv);
    }
}
