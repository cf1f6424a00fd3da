/*
 * Contract for decoders that turn one received frame into its decoded bytes.
 */
package com.s.a.a.d.b.cipher;

/**
 * Implemented by KeyedAltDecoder.
 */
public interface AltFrameDecoder {
    byte[] decodeAlt(byte[] encodedData);
}
