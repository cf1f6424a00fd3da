/*
 * Command 22 that sends a name as US-ASCII after one leading 0 byte and expects a ConfirmResp. The
 * text defaults to AppContext.getName(). setText can replace it at any time before getPayload
 * builds the bytes.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;
import com.s.a.util.AppContext;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;

/**
 * 发送名称（ASCII编码，前置一个0x00字节）
 *
 */
public class ShortNameReq extends BleCommand<ConfirmResp> {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(ShortNameReq.class.getSimpleName());

    private String text;

    public ShortNameReq() {
        this.text = AppContext.getName();
    }

    public String getText() {
        return this.text;
    }

    @Override
    public byte getCmdType() {
        return 22;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public byte[] getPayload() {
        byte[] payload = null;
        try {
            // new byte[1] supplies the 0 prefix, so "AB" becomes 0x00 0x41 0x42. String.getBytes
            // replaces characters outside ASCII with '?'.
            payload = org.apache.commons.lang3.ArrayUtils.addAll(new byte[1], text.getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            LOG.error("UnsupportedEncodingException", e);
        }
        return payload;
    }

    @Override
    protected Class<ConfirmResp> getResponseClass() {
        return ConfirmResp.class;
    }

    @Override
    public int getFlags() {
        return 0x1;
    }
}
