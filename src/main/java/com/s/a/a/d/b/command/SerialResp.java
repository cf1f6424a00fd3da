package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;
import com.s.a.util.AppContext;

import org.b.c_2;

/**
 * 设备SN序列号
 *
 */
public class SerialResp extends CmdResponse {

    private static final c_2 LOG = org.b.d.a(SerialResp.class.getSimpleName());

    private String serialNumber;

    public SerialResp() {
    }

    @Override
    public byte getCmdType() {
        return 25;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public void parsePayload(byte[] payload) {
        int serialEnd = org.apache.commons.lang3.ArrayUtils.indexOf(payload, (byte) 0);

        if (serialEnd < 0) {
            LOG.d("SN end no 0x00!");
        } else {
            payload = org.apache.commons.lang3.ArrayUtils.subarray(payload, 0, serialEnd);
        }
        serialNumber = AppContext.bytesToString(payload);

        LOG.c("device SN: {}", serialNumber);
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
