/*
 * Converts primitives to and from little-endian byte arrays, and strings to and from bytes. Each
 * toBytes method puts the lowest byte at index 0, and the matching bytesTo method reads it back
 * from there. float and double travel as their IEEE bit patterns through the int and long
 * routines. The charset variants print the stack trace and return null on an unknown charset name.
 */
package com.s.a.util;

import java.io.UnsupportedEncodingException;

public class ByteConverter {
	public static String bytesToString(byte[] bytes, String charset){
		String s = null;	
		try {
			s =  new String(bytes, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	
   /**
    * Decodes with the platform default charset, so results can differ between devices.
    */
   public static String bytesToDefaultString(byte[] bytes) {
		return new String(bytes);
	}

	/**
	 * Masks each byte so sign extension cannot fill the upper bits. For example, {0x34, 0x12}
	 * gives 0x1234.
	 */
	public static short bytesToShort(byte[] bytes) {
    	return (short)((0xff & bytes[0]) | (0xff00 & (bytes[1] << 8)));
    }
    
	public static byte[] charToBytes(char value) {
		return new byte[] { (byte) value, (byte) (value >> 8) };
    }
    
    /**
     * Round-trips with bytesToDouble, because both sides use the raw long bits.
     */
    public static byte[] doubleToBytes(double value) {
    	long a = Double.doubleToLongBits(value);
    	return longToBytes(a);
	}
    
	public static byte[] floatToBytes(float value) {
		return intToBytes(Float.floatToIntBits(value));
	}
    
    /**
     * For example, 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. The byte cast keeps only the low 8
     * bits, so the arithmetic shift of the top byte still yields the right value.
     */
    public static byte[] intToBytes(int paramInt) {
        return new byte[] { (byte)(paramInt & 0xFF),
        	(byte)((paramInt & 0xFF00) >> 8),
        	(byte)((paramInt & 0xFF0000) >> 16), 
        	(byte)((paramInt & 0xFF000000) >> 24) };
    }
    
    public static byte[] longToBytes(long paramLong) {
        return new byte[] { (byte)(int)(paramLong & 0xFF),
        	(byte)(int)((paramLong >> 8) & 0xFF),
        	(byte)(int)((paramLong >> 16) & 0xFF), 
        	(byte)(int)((paramLong >> 24) & 0xFF),
        	(byte)(int)((paramLong >> 32) & 0xFF),
        	(byte)(int)((paramLong >> 40) & 0xFF),
        	(byte)(int)((paramLong >> 48) & 0xFF),
        	(byte)(int)((paramLong >> 56) & 0xFF)};
    }    
    
    /**
     * Uses the platform default charset, just as bytesToDefaultString does.
     */
    public static byte[] stringToBytes(String string) {
    	return string.getBytes(); 
    }
    
    public static byte[] stringToBytesWithCharset(String string, String charset) {
		byte[] bytes = null;		
		try {
			bytes = string.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bytes;
    }
   
    public static byte[] shortToBytes(short paramShort) {
    	return new byte[]{(byte)(paramShort & 0xFF), 
    		(byte)((paramShort & 0xFF00) >> 8)};
    }
    
    public static char bytesToChar(byte[] bytes) {
    	return (char) ((0xff & bytes[0]) | (0xff00 & (bytes[1] << 8)));
    }
    
    /**
     * Reads only indexes 0 to 3, and shorter arrays throw ArrayIndexOutOfBoundsException.
     */
    public static int bytesToInt(byte[] bytes) {
        return ((0xff & bytes[0]) | (0xff00 & (bytes[1] << 8)) | (0xff0000 & (bytes[2] << 16)) | (0xff000000 & (bytes[3] << 24)));
    }
   
	/**
	 * Each byte is widened to long before shifting, because an int shift of 32 or more wraps
	 * modulo 32 and would misplace the upper bytes.
	 */
	public static long bytesToLong(byte[] bytes) {
		return ((0xffL & (long)bytes[0]) | (0xff00L & ((long)bytes[1] << 8)) |
			(0xff0000L & ((long)bytes[2] << 16)) | (0xff000000L & ((long)bytes[3] << 24)) |
			(0xff00000000L & ((long)bytes[4] << 32)) | (0xff0000000000L & ((long)bytes[5] << 40)) |
			(0xff000000000000L & ((long)bytes[6] << 48)) | (0xff00000000000000L & ((long)bytes[7] << 56)));
	}
    
    public static float bytesToFloat(byte[] bytes) {
    	return Float.intBitsToFloat(bytesToInt(bytes));
    }
    
    public static double bytesToDouble(byte[] bytes){
    	double d;
    	long l = bytesToLong(bytes);
    	// Prints the raw bit pattern to standard output on every call.
    	System.out.println(l);
    	d = Double.longBitsToDouble(l);
		return d;
    }
}
