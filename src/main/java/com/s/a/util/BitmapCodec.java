/*
 * Converts between Android Bitmaps, compressed JPEG bytes and Base64 text. Encoders compress at
 * JPEG quality 100 before Base64 encoding, and decoders reverse these steps. Every Base64 call
 * uses the DEFAULT flag, so encoders and decoders in this class agree on line breaks and padding.
 */
package com.s.a.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;

public class BitmapCodec {
	private static final Logger LOG = org.slf4j.LoggerFactory.getLogger(BitmapCodec.class.getSimpleName());

	public static String encodeBitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG keeps no alpha channel, so transparent pixels do not survive a round trip.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
	}

	public static String encodeBytesToBase64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}
	
	public static byte[] decodeBase64(String base64) {
		return Base64.decode(base64, Base64.DEFAULT);
	}
	
	/**
	 * Returns null when Base64 decoding throws IllegalArgumentException on malformed input.
	 * BitmapFactory also returns null when the bytes are not a decodable image.
	 */
	public static Bitmap decodeBase64ToBitmap(String base64) {
		Bitmap bitmap = null;
		try {
			byte[] b = Base64.decode(base64, Base64.DEFAULT);
			LOG.debug("bitmap array LEN:{}", b.length);
			bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
			LOG.debug("bitmap:{}", bitmap);
		} catch (IllegalArgumentException e) {
			bitmap = null;
			LOG.error("bitmap null", e);
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Has no catch block, so null bytes throw, while undecodable bytes give null from
	 * BitmapFactory.
	 */
	public static Bitmap decodeBytesToBitmap(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
	
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		return bos.toByteArray();
	}
}
