/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. encrypt and decrypt use the class key and swallow exceptions, returning an empty
 * string on failure. decrypt can also return null for input that ArrayJoiner.isEmpty rejects. The
 * encrypt path encodes with android.util.Base64 without line wraps, while the decrypt path decodes
 * through ByteCodec. encode delegates URL encoding to UserInfoUtils.
 */
package cn.garrotro.sunjk.support;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import cn.garrotro.log.Logger;

public class UrlCodec {

    /**
     * SecretKeySpec takes the raw bytes of this string, and AES accepts only 16, 24 or 32 of them.
     */
    private static final String KEY = "AES_KEY_16_CHARS";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String decrypt(String mString) {

        String decryStr = "";
        try {
            decryStr = decryptFromBase64(mString, KEY);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("===AesException=》" + e.toString());
        }

        return decryStr;
    }

    public static String encrypt(String srcStr) {
        String encryStr = "";
        try {
            encryStr = encryptToBase64(srcStr, KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryStr;
    }


    /** URL (form) encoding of a value put into a page address, e.g. {@code ?userid=}. */
    public static String encode(String value) {
        return UserInfoUtils.encode(value);
    }

    /**
     * Reads the bytes as a positive number, so leading zero bytes vanish, e.g. {0x00, 0x0f} in
     * radix 16 gives "f".
     */
    public static String toRadixString(byte[] data, int radix) {
        BigInteger bi = new BigInteger(1, data);
        return bi.toString(radix);
    }


    public static String encodeBase64(byte[] data) {
        return encodeBase64Utf8(data);
    }

    public static String encodeBase64Utf8(byte[] data) {
        String ret = "";
        if (ret != null) {
            try {
                // NO_WRAP keeps the output on one line with no newline characters.
                ret = new String(Base64.encode(data, Base64.NO_WRAP), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static byte[] decodeBase64(String content) throws Exception {
        if (ArrayJoiner.isEmpty(content)) {
            return null;
        }
        return ByteCodec.decode(content);
    }

    /**
     * 使用密钥加密数据
     */
    public static byte[] aesEncrypt(String content, String key) throws Exception {

        //KeyGenerator用来生成密钥。
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // ECB needs no IV; PKCS5 padding always adds 1 to 16 bytes, e.g. a 32-byte UTF-8 input
        // becomes 48 bytes of ciphertext.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        return cipher.doFinal(content.getBytes("utf-8"));
    }

    public static String encryptToBase64(String content, String key) throws Exception {
        return encodeBase64(aesEncrypt(content, key));
    }

    /**
     * 使用密钥解密
     */
    public static String aesDecrypt(byte[] encryptBytes, String key) throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        Logger.error("===encryptBytes=>" + encryptBytes);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        Logger.error("===cipher=>" + cipher);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"));
        // doFinal throws on a wrong key or damaged input; decrypt turns that into an empty string.
        byte[] originalBytes = cipher.doFinal(encryptBytes);
        return new String(originalBytes);
    }

    public static String decryptFromBase64(String content, String key) throws Exception {
        if (ArrayJoiner.isEmpty(content)) {
            return null;
        }
        return aesDecrypt(decodeBase64(content), key);
    }

    /**
     * Demo: prints the Base64 encryption of a sample value, then decrypts a separate fixed Base64
     * constant with the same key.
     */
    public static void main(String[] args) throws Exception {
        String content = "15d8c5565b992cd20fc2aa6267c34c2a";
        String key = "AES_KEY_16_CHARS";
        System.out.println("加密前：" + content);
        System.out.println("加密密钥和解密密钥：" + key);
        String encrypt = encryptToBase64(content, key);
        System.out.println("加密后：" + encrypt);
        String decrypt = decryptFromBase64("dOgoKmrE24nb+qcE54xcDCU8tH/y3E3xsv0pmW7a1ES/Molo9ypRHrNKlqdrTG/UdOgoKmrE24nb+qcE54xcDCU8tH/y3E3xsv0pmW7a1ES/Molo9ypRHrNKlqdrTG/UdOgoKmrE24nb+qcE54xcDCU8tH/y3E3xsv0pmW7a1ES/Molo9ypRHrNKlqdrTG/U", key);
        System.out.println("解密后：" + decrypt);
    }
}
