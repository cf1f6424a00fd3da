/*
 * XOR helpers for BLE frames. xorBytes applies a repeating key to a copy of the data. decodeFrame
 * leaves the frame header in clear, XOR-decodes everything after it with the session key, and
 * joins the header and decoded bytes back into one frame. decodeFrameAlt gives the same result
 * through a second entry point.
 */
package com.s.a.a.d.b.cipher;

import org.slf4j.Logger;

/**
 * 加密帮助类
 */
public final class CipherUtil {

    private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(CipherUtil.class.getSimpleName());

    /**
     * 指定key对数据异或运算
     */
    public static byte[] xorBytes(final byte[] data,
                                  final byte[] key) {
        // copy数据
        byte[] xorData = org.apache.commons.lang3.ArrayUtils.clone(data);

        // 遍历数据，与key中对应位置的字节异或
        for (int i = 0; i < xorData.length; i++) {
            // The key index wraps with modulo: a 3-byte key applies key[0], key[1], key[2], key[0]
            // to data bytes 0 to 3. An empty key makes the modulo throw ArithmeticException.
            xorData[i] = (byte) (xorData[i] ^ key[i % key.length]);
        }
        return xorData;
    }

    /**
     * 解析收到的数据帧，解出明文
     */
    static byte[] decodeFrame(final byte[] encryptedData, final byte[] sessionKey) {
        final byte[] headers;
        byte[] encPayload;
        byte[] payload;
        // A frame of five bytes or fewer has no payload after the header, so the same array is
        // returned, not a copy.
        if (encryptedData.length <= 5) {
            payload = encryptedData;
        } else {
            // A byte 4 of 0xff means a 7-byte header; any other value means 5 bytes. For example,
            // a 10-byte frame with byte 4 = 0xff gets only bytes 7 to 9 decoded.
            if (encryptedData[4] == (byte) 0xff) {
                // frame frag is 0xff
                headers = org.apache.commons.lang3.ArrayUtils.subarray(encryptedData, 0, 7);
                // 按照session key解密payload
                encPayload = org.apache.commons.lang3.ArrayUtils.subarray(encryptedData, 7, encryptedData.length);
            } else {
                headers = org.apache.commons.lang3.ArrayUtils.subarray(encryptedData, 0, 5);
                // 按照session key解密payload
                encPayload = org.apache.commons.lang3.ArrayUtils.subarray(encryptedData, 5, encryptedData.length);
            }
            payload = xorBytes(encPayload, sessionKey);

            // 拼出完整数据帧
            payload = org.apache.commons.lang3.ArrayUtils.addAll(headers, payload);
        }

        return payload;
    }

    // 与decodeFrame相同的xor解密
    static byte[] decodeFrameAlt(final byte[] encryptedData,
                                 final byte[] sessionKey) {
        // Delegates with no change, so both decoder interfaces produce identical output.
        return decodeFrame(encryptedData, sessionKey);
    }
}
