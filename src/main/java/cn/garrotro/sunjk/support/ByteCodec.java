/*
 * Decodes Base64 text into raw bytes using Android's DEFAULT flags.
 */
package cn.garrotro.sunjk.support;

import android.util.Base64;

/**
 * Base64 解码.
 */
public class ByteCodec {

    public static byte[] decode(String content) {
        return Base64.decode(content, Base64.DEFAULT);
    }
}
