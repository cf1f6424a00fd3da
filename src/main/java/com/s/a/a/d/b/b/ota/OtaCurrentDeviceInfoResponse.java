/*
 * Parses an OTA reply made of an action byte followed by optional zero-terminated text. The
 * decoded text is kept for getCurrentDeviceInfo. OtaAppInfoResponse reuses this parsing as its
 * subclass.
 */
package com.s.a.a.d.b.b.ota;

import com.s.a.util.AppContext;
import com.s.a.util.HexUtil;
import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OtaCurrentDeviceInfoResponse extends OtaResponse {

    private static final Logger log = LoggerFactory.getLogger(OtaCurrentDeviceInfoResponse.class.getSimpleName());

    private String currentDeviceInfo;

    @Override
    public void parsePayload(byte[] p) {
        action = p[0];
        if (p.length == 1) {
            log.warn("No ap or bl info!");
        } else {
            byte[] realP = ArrayUtils.subarray(p, 1, p.length);
            // Bytes from the first zero onward are dropped: {1, 'A', 'B', 0, 'x'} keeps only 'A',
            // 'B'.
            int endIdx = ArrayUtils.indexOf(realP, (byte) 0x0);
            if (endIdx >= 0) {
                realP = ArrayUtils.subarray(realP, 0, endIdx);
            } else {
                log.info("currDeviceInfo not end 00!");
            }
            log.debug("currDeviceInfo raw:{}", HexUtil.toHex(realP));
            currentDeviceInfo = AppContext.decode(realP);
            log.info("ota currDeviceInfo is {}", currentDeviceInfo);
        }
    }

    public String getCurrentDeviceInfo() {
        return currentDeviceInfo;
    }
}
