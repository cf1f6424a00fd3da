package com.s.app.xml.util;

import com.s.a.util.HexUtil;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Body cipher of the server messages: 3DES, ECB, no padding (callers pad with 80 00..), hex in and out.
 * A key given as 32 or 48 hex digits is used as its bytes; other key text as its UTF-8 bytes, zero-filled to 24.
 */
public final class CipherUtil {

	private CipherUtil() {
	}

	public static String encrypt(String key, String hexPlain) throws Exception {
		return HexUtil.bytesToHex(run(Cipher.ENCRYPT_MODE, key, HexUtil.hexToBytes(hexPlain)));
	}

	public static String decrypt(String key, String hexCipher) throws Exception {
		return HexUtil.bytesToHex(run(Cipher.DECRYPT_MODE, key, HexUtil.hexToBytes(hexCipher)));
	}

	private static byte[] run(int mode, String key, byte[] data) throws Exception {
		byte[] k = key.matches("([0-9A-Fa-f]{32}|[0-9A-Fa-f]{48})") ? HexUtil.hexToBytes(key)
				: key.getBytes(StandardCharsets.UTF_8);
		if (k.length == 16) {
			k = Arrays.copyOf(k, 24);
			System.arraycopy(k, 0, k, 16, 8);
		}
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(k, 24), "DESede"));
		return cipher.doFinal(data);
	}
}
