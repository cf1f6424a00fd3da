/*
 * Parses the action 3 reply to OtaUpdateCommand and keeps its four data bytes in reversed order.
 */
package com.s.a.a.d.b.b.ota;

import com.s.a.util.HexUtil;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtaDataResponse extends OtaResponse {

    private static final Logger log = LoggerFactory.getLogger(OtaDataResponse.class.getSimpleName());

    private byte[] otaData;

    @Override
    public void parsePayload(byte[] p) {
        action = p[0];
        // Only lengths 1 and 5 are handled. Any other length leaves otaData as it was, which is
        // null on a new object.
        switch (p.length) {
            case 1:
                log.warn("No ota data info!");
                break;
            case 5:
                otaData = ArrayUtils.subarray(p, 1, 5);
                // Reverses in place: p = {3, 0x01, 0x02, 0x03, 0x04} stores 04 03 02 01.
                ArrayUtils.reverse(otaData);
                log.info("ota data res:{}", HexUtil.toHex(otaData));
                break;
        }
    }

    public byte[] getOtaData() {
        return otaData;
    }
}
