/*
 * Computes MD5 and SHA-1 digests and returns them as lowercase hexadecimal text, or as raw bytes
 * for the byte-array digest overload. The String overloads encode the text and delegate to the
 * byte-array versions: md5 uses the platform default charset and digest uses UTF-8. Each method
 * swallows every exception, including a null input, and returns null instead of throwing.
 */
package com.s.app.device.digest;

import java.security.MessageDigest;

public class DigestUtil {
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
	    'e', 'f' };

    public static String md5(String input) {
	String md5 = null;
	try {
	    // A null input throws NullPointerException here, which is caught, so the method returns
	    // null.
	    md5 = md5(input.getBytes());
	} catch (Exception e) {
	}

	return md5;
    }

    public static String md5(byte[] input) {
	String md5 = null;
	try {
	    // Digest
	    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	    messageDigest.update(input);
	    byte[] summary = messageDigest.digest();
	    // Convert to HEX
	    int j = 16;
	    char hex[] = new char[j * 2];
	    int k = 0;
	    // MD5 output is always 16 bytes, so the loop writes exactly 32 characters, two per byte.
	    for (int i = 0; i < j; i++) {
		byte byte0 = summary[i];
		// The byte is sign-extended to int, so the mask after the unsigned shift keeps only the
		// high nibble; for 0xAB this gives index 10 ('a'), and the next line gives 11 ('b').
		hex[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
		hex[k++] = HEX_DIGITS[byte0 & 0xf];
	    }
	    md5 = new String(hex);
	} catch (Exception e) {
	}
	return md5;
    }

    public static String sha1(byte[] input) {
	String sha1 = null;
	try {
	    // Digest
	    MessageDigest messageDigest = MessageDigest.getInstance("SHA"); // SHA-1
	    messageDigest.update(input);
	    byte[] summary = messageDigest.digest();
	    // Convert to HEX
	    int j = 20;
	    char hex[] = new char[j * 2];
	    int k = 0;
	    // SHA-1 output is always 20 bytes, giving a 40-character string with the same
	    // nibble-to-hex mapping as md5.
	    for (int i = 0; i < j; i++) {
		byte byte0 = summary[i];
		hex[k++] = HEX_DIGITS[byte0 >>> 4 & 0xf];
		hex[k++] = HEX_DIGITS[byte0 & 0xf];
	    }
	    sha1 = new String(hex);
	} catch (Exception e) {
	}
	return sha1;
    }

    /** SHA-1 of the UTF-8 text as 40 lowercase hex characters, or null on any exception. */
    public static String digest(String input) {
	try {
	    return sha1(input.getBytes("UTF-8"));
	} catch (Exception e) {
	    return null;
	}
    }

    /** The raw 20-byte SHA-1 digest (the server message MAC). */
    public static byte[] digest(byte[] input) {
	try {
	    // The algorithm name "SHA-1" is standard in the JDK, and the bytes come back without hex
	    // conversion.
	    return MessageDigest.getInstance("SHA-1").digest(input);
	} catch (Exception e) {
	    return null;
	}
    }
}
