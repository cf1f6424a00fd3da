/*
 * Command 0x1b that sends a new device name encoded as UTF-8 and expects a DeviceNameResp.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;

/**
 * 修改设备名称
 *
 */
public class DeviceNameReq extends BleCommand<DeviceNameResp> {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(DeviceNameReq.class.getSimpleName());

    private String name;

    public DeviceNameReq(String name) {
        this.name = name;
    }

    @Override
    public byte getCmdType() {
        return 0x1b;
    }

    @Override
    public byte[] getPayload() {
        // Java requires every platform to support UTF-8, so the catch branch is not reached in
        // practice and the payload is the encoded name.
        byte[] payload = null;

        try {
            // No terminator or length prefix is added. A null name throws NullPointerException.
            payload = name.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOG.error("ChangeDeviceNameCmd error!", e);
        }

        return payload;
    }

    @Override
    protected Class<DeviceNameResp> getResponseClass() {
        return DeviceNameResp.class;
    }
}
