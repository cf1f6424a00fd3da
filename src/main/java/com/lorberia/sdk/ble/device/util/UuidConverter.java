package com.lorberia.sdk.ble.device.util;

import java.util.UUID;

public class UuidConverter {

    /** The first 8 bytes, least significant first; shorter input counts as zero-padded. */
    public static long bytesToLong(byte[] bytes) {
        long v = 0;
        for (int i = Math.min(8, bytes.length) - 1; i >= 0; i--) {
            v = (v << 8) | (bytes[i] & 0xff);
        }
        return v;
    }

    public static UUID toUuid(long msb, long lsb) {
        return new UUID(msb, lsb);
    }
}
