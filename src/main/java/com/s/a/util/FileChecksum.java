package com.s.a.util;

import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

/**
 * Utility methods for managing the checksum of a file
 */
public class FileChecksum {
	
	/**
	 * Reads the given file as text and converts its contents to a <code>byte[]</code>.
	 * If the file cannot be read, returns <code>null</code>.
	 */
	public static byte[] readFileChecksum(File f) {
		byte[] checksum = null;
		try {
			String s = org.apache.commons.io.FileUtils.readFileToString(f, java.nio.charset.Charset.defaultCharset());
			checksum = HexUtil.toHexBytes(s);
		} catch (IOException e) {
			//do nothing
		}
		return checksum;
	}
	
	/**
	 * CRC32.getValue fills only the low 32 bits; the upper bytes of the 8-byte result are always
	 * zero.
	 */
	public static byte[] crc32Bytes(byte[] b) {
		CRC32 crc = new CRC32();
		crc.reset();
		crc.update(b);
        return HexUtil.longToBytes(crc.getValue());
    }
}
