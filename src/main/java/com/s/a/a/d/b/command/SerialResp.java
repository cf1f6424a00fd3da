/*
 * Response to command 25 that reads the serial number as text ending at the first 0 byte.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.CmdResponse;
import com.s.a.util.AppContext;

import org.slf4j.Logger;

/**
 * 设备SN序列号
 *
 */
public class SerialResp extends CmdResponse {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(SerialResp.class.getSimpleName());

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
        // Without a 0 byte, the whole payload is used. For example, the bytes 'A', 'B', 0, 'x'
        // give "AB".
        int serialEnd = org.apache.commons.lang3.ArrayUtils.indexOf(payload, (byte) 0);

        if (serialEnd < 0) {
            LOG.warn("SN end no 0x00!");
        } else {
            payload = org.apache.commons.lang3.ArrayUtils.subarray(payload, 0, serialEnd);
        }
        serialNumber = AppContext.bytesToString(payload);

        LOG.info("device SN: {}", serialNumber);
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
