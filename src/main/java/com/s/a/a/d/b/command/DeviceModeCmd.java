package com.s.a.a.d.b.command;

import org.b.c_2;
import org.b.d;
import com.meldavex.ble.command.BleCommand;

public class DeviceModeCmd extends BleCommand<DeviceModeResp> {

    private static final c_2 LOG = d.a(DeviceModeCmd.class.getSimpleName());

    /**
     * Same value as DeviceModeResp.getCmdType().
     */
    @Override
    public byte getCmdType() {
        return 0x1E;
    }

    @Override
    protected Class<DeviceModeResp> getResponseClass() {
        return DeviceModeResp.class;
    }

    @Override
    public byte[] getPayload() {
        // Fixed two-byte payload; this command takes no arguments.
        byte[] t = new byte[]{127, 1};
        return t;
    }
}
