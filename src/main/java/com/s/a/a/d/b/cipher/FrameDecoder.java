/*
 * Contract for decoders that turn one received frame into its decoded bytes.
 */
package com.s.a.a.d.b.cipher;

public interface FrameDecoder {
    byte[] decode(byte[] encodedData);
}
