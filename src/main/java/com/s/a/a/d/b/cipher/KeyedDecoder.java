/*
 * Implements FrameDecoder with the session key. A frame whose first byte matches a plain marker is
 * returned as it is; any other frame goes through CipherUtil.decodeFrame.
 */
package com.s.a.a.d.b.cipher;

/**
 * session encryption decoder
 */
public class KeyedDecoder extends CipherBase implements FrameDecoder {

    public KeyedDecoder(byte[] sessionKey) {
        super(sessionKey);
    }

    @Override
    public byte[] decode(byte[] encryptedData) {
        for (byte marker : getMarkers()) {
            if (encryptedData[0] == marker) {
                return encryptedData; // plain data, no encrypt
            }
        }
        // The key is read at call time, so a setKey call changes how later frames are decoded.
        byte[] decoded = CipherUtil.decodeFrame(encryptedData, getKey());
        return decoded;
    }
}
