package com.torvavio.ble.utils;

import java.security.MessageDigest;

public class EncryptUtils {

    /** MD5 of the text as lower-case hex (file names of saved models). */
    public static String encrypt(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return text;
        }
    }
}
