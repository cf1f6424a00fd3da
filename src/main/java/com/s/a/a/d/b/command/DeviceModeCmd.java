/*
 * Requests the device mode. It is a BleCommand of type 0x1E with a fixed two-byte payload, and its
 * reply is parsed into DeviceModeResp, which reports the same type.
 */
package com.s.a.a.d.b.command;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.meldavex.ble.command.BleCommand;

public class DeviceModeCmd extends BleCommand<DeviceModeResp> {

    private static final Logger LOG = LoggerFactory.getLogger(DeviceModeCmd.class.getSimpleName());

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
        byte[] t = new byte[]{127, 1};
        return t;
    }
}
