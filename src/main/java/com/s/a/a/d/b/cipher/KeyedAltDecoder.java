/*
 * Adapts session-key decoding to AltFrameDecoder. A frame whose first byte is a plain marker
 * passes through unchanged; any other frame is XOR-decoded with the stored key.
 */
package com.s.a.a.d.b.cipher;

public class KeyedAltDecoder extends CipherBase implements AltFrameDecoder {

    public KeyedAltDecoder(byte[] sessionKey) {
        super(sessionKey);
    }

    @Override
    public byte[] decodeAlt(byte[] encryptedData) {
        // Reading element 0 throws on an empty array.
        for (byte marker : getMarkers()) {
            if (encryptedData[0] == marker) {
                return encryptedData; // plain data, no encrypt
            }
        }
        byte[] decoded = CipherUtil.decodeFrameAlt(encryptedData, getKey());
        return decoded;
    }
}
