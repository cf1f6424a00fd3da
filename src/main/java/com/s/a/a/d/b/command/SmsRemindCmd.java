/*
 * Sends command type 1 whose payload is the fixed header 01 01 01 followed by the text encoded as
 * UTF-8.
 */
package com.s.a.a.d.b.command;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.meldavex.ble.command.BleCommand;
import com.s.a.util.HexUtil;

public class SmsRemindCmd extends BleCommand<SmsRemindResp> {

    private static final Logger LOG = LoggerFactory.getLogger(SmsRemindCmd.class.getSimpleName());

    private String text;

    public SmsRemindCmd(String text) {
        this.text = text;
    }

    /**
     * Replies are parsed as SmsRemindResp, whose command type 1 matches getCmdType.
     */
    @Override
    protected Class<SmsRemindResp> getResponseClass() {
        return SmsRemindResp.class;
    }

    @Override
    public byte getCmdType() {
        return 1;
    }

    @Override
    public byte[] getPayload() {
        try {
            String txtHex = "";
            if (text != null) {
                txtHex = HexUtil.bytesToHexString(text.getBytes("utf-8"));
            }
            // The hex round trip only concatenates bytes. For example, text "Hi" gives 01 01 01 48
            // 69, and a null text gives the header alone.
            String headHex = HexUtil.bytesToHexString(new byte[]{1,1,1});
            return HexUtil.hexStringToBytes(headHex + txtHex);
        } catch (UnsupportedEncodingException e) {
            LOG.error("send smsRemindCmd error!", e);
        }
        // Reached only if UTF-8 encoding fails, which the Java platform does not allow.
        return null;
    }
}
