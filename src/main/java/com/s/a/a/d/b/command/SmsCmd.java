/*
 * Sends command type 0 with a header made of the constructor's three ints, one byte each, followed
 * by the text encoded as UTF-8. The reply is parsed into SmsResp.
 */
package com.s.a.a.d.b.command;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.meldavex.ble.command.BleCommand;
import com.s.a.util.HexUtil;

/**
 * 来电命令
 *
 */
public class SmsCmd extends BleCommand<SmsResp> {

    private static final Logger LOG = LoggerFactory.getLogger(SmsCmd.class.getSimpleName());

    private int first;
    private int second;
    private int third;
    private String text;

    public SmsCmd(int first,int second,int third,String text) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.text = text;
    }

    @Override
    protected Class<SmsResp> getResponseClass() {
        return SmsResp.class;
    }

    /**
     * Same value as SmsResp.getCmdType() and NoopCmd getCmdType().
     */
    @Override
    public byte getCmdType() {
        return 0;
    }

    @Override
    public byte[] getPayload() {
        // Header and text are joined as hex strings and decoded back to bytes, which only
        // concatenates them. For example, (1, 2, 3, "A") gives 01 02 03 41. A null text sends the
        // header alone.
        try {
            String txtHex = "";
            if (text != null) {
                txtHex = HexUtil.bytesToHexString(text.getBytes("utf-8"));
            }
            byte f = HexUtil.intToByte(first);
            byte s = HexUtil.intToByte(second);
            byte t = HexUtil.intToByte(third);
            String headHex = HexUtil.bytesToHexString(ArrayUtils.addAll(new byte[]{f},new byte[]{s,t}));
            return HexUtil.hexStringToBytes(headHex + txtHex);
        } catch (UnsupportedEncodingException e) {
            LOG.error("send smsRemindCmd error!", e);
        }
        // Null comes back only if UTF-8 were unsupported, which the Java platform rules out.
        return null;
    }
}
