package com.s.a.a.d.b.b.command;

import com.meldavex.ble.command.BleCommand;
import com.s.a.util.ByteConverter;
import org.apache.commons.c.b_2;

/**
 * Sends the device id on command type 0x1E as an extended request.
 */
public class DeviceIdCommand extends BleCommand<ExtendedCommandFour> {

    private int deviceId;

    public DeviceIdCommand(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public byte getMarkers() {
        return CommandMarker.CMD_TYPE;
    }

    @Override
    protected Class<ExtendedCommandFour> getResponseClass() {
        return ExtendedCommandFour.class;
    }

    @Override
    public byte[] getPayload() {
        byte[] iv = ByteConverter.intToBytes(deviceId);
        // ResponseParser maps a reply starting 0x7F, 0x04 to ExtendedCommandFour, the response
        // class declared here.
        return b_2.b(b_2.b(b_2.d((byte[]) null, (byte) 0x7F), new byte[]{0x4}), iv);
    }
}
