package com.s.a.a.d.b.cipher;

/**
 * Base for the session-key decoders: it holds the key they pass to the XOR routine, and the
 * first-byte values that mark frames sent without encryption.
 */
public abstract class CipherBase {

    private byte[] key;

    public CipherBase(byte[] key) {
        this.key = key;
    }

    //////////////////////////////////// properties ///////////////////////////////////
    public void setKey(byte[] key) {
        this.key = key;
    }

    public byte[] getKey() {
        return key;
    }

    /**
     * 不加密数据帧的首字节标志符
     */
    byte[] getMarkers() {
        // A new array is built on each call, so a caller that changes the returned array does not
        // affect later calls.
        return new byte[]{0x16, 0xa, 0x19, 0x1a, 0x77, 0x57};
    }
}
