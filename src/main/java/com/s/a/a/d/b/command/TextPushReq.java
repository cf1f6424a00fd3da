/*
 * Command 0xc that pushes text prefixed with a local HH:mm time and a newline. buildText formats
 * the time from the timestamp. buildPayload encodes the result as UTF-8 one code point at a time,
 * stops before any code point that would take it past 150 bytes, and appends a 0 terminator. When
 * withText is false, the payload is empty.
 */
package com.s.a.a.d.b.command;

import com.meldavex.ble.command.BleCommand;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

/**
 * 推送带时间前缀的文本
 *
 */
public class TextPushReq extends BleCommand<TextPushResp> {

    private static final int MAX_TEXT_BYTES = 150;

    private long timestamp;
    private String text;
    private boolean withText;

    public TextPushReq(long timestamp, String text, boolean withText) {
        // Overrides the timeout with 10 000 ms.
        timeoutMs = 10000;
        this.timestamp = timestamp;
        this.text = text;
        this.withText = withText;
    }

    private byte[] buildPayload() {
        byte[] out = null;

        if (withText) {
            final String text = buildText();
            int bytesCount = 0;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            final int length = text.length();

            // 按字符编码，超过150字节时截断
            for (int i = 0; i < length; i += Character.charCount(text.codePointAt(i))) {
                String substring = text.substring(i, i + Character.charCount(text.codePointAt(i)));
                try {
                    byte[] bs = substring.getBytes("UTF-8");
                    bytesCount += bs.length;
                    // The limit is checked after adding, so the break drops the whole code point.
                    // At 149 bytes, a 3-byte character would make 152, so it is left out and the
                    // text stays at 149 bytes plus the terminator.
                    if (bytesCount > 150) {
                        int previousCount = bytesCount - bs.length;
                        break;
                    }
                    try {
                        bos.write(bs);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            // The 0 terminator is written after truncation, so the payload can reach 151 bytes.
            bos.write(0);
            out = bos.toByteArray();
        } else {
            out = new byte[0];
        }

        return out;
    }

    @Override
    public byte getCmdType() {
        return (byte) 0xc;
    }

    @Override
    public byte[] getPayload() {
        return buildPayload();
    }

    @Override
    protected Class<TextPushResp> getResponseClass() {
        return TextPushResp.class;
    }

    private String buildText() {
        String text = new String();

        // Calendar.getInstance uses the default time zone, so the same timestamp can show
        // different hours on devices set to different zones.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Pads the hour to two digits, and the minute below does the same: 9:05 gives "09:05\n".
        if (hour < 10) {
            text += "0";
        }
        text += hour;

        if (minute < 10) {
            text += (":0" + minute);
        } else {
            text += (":" + minute);
        }
        text += "\n";

        return withText ? (text + this.text) : text;
    }


}
