/*
 * Builds paths under the context's cache directory as the directory, a "/" and the given name,
 * then opens, checksums, creates or measures those files. ensureCacheFile decides whether a cached
 * file is current by running computeFileChecksum over it and passing the result through
 * ChecksumCalculator.finish before comparing with the expected value; if they differ it creates
 * the file. It leaves the checked file in the shared static cacheFile field for later callers.
 * Failures are printed and become default results: checksum 0, a null stream, length 0 or result
 * code 0.
 */
package com.cysavia.band.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CacheFileUtil {

	/**
	 * Set by each ensureCacheFile call that finds storage mounted, to the last file it checked;
	 * null until then.
	 */
	public static File cacheFile;

	static {
		
		cacheFile = null;
	}

	public static int computeFileChecksum(String filePath) {
		
		int checksum = 0;

		int readBytes;
		
		try {
			
			File tmpFile = new File(filePath);
			
			// Missing files and files longer than Integer.MAX_VALUE bytes are skipped, leaving the
			// checksum at 0.
			if (tmpFile.exists() && tmpFile.length() <= Integer.MAX_VALUE) {
				
				FileInputStream tmpFis = new FileInputStream(filePath);
				
				byte[] buffer = new byte[1024];
				
				try {
				while ((readBytes = tmpFis.read(buffer)) != -1) {
					
					// readBytes limits the update to the bytes actually read, so the short final
					// chunk adds no leftover buffer contents; a 2500-byte file is fed as 1024,
					// 1024 and 452 bytes.
					checksum = ChecksumCalculator.update(checksum, buffer, readBytes);
				}
				} finally {
				
				tmpFis.close();
				}
			}

		} catch (Exception e) {
			
			e.printStackTrace();
		}

		// 0 also comes back for an empty file or after any read error, since the exception is only
		// printed.
		return checksum;
	}

	public static FileInputStream openCacheFile(Context context, String filePath) {
		
		String dir = context.getCacheDir().getAbsolutePath();
		
		FileInputStream fis = null;
		
		try {
			
			fis = new FileInputStream(
					new StringBuilder(dir).append("/").append(filePath)
							.toString());
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		}

		// Null when the file cannot be opened.
		return fis;
	}
	
	/*
	 * return 0: storage not mounted, or create fail;
	 * return 1: created (or present with a different checksum);
	 * return 2: already exists with a matching checksum;
	 */
	public static short ensureCacheFile(Context context, String fileName, int checksum) {
		
		short result = 0;
		// The check reads the external storage state, while the file path itself is built under
		// the context's cache directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			
			String dir = context.getCacheDir().getAbsolutePath();

			cacheFile = new File(
					new StringBuilder(dir).append("/").append(fileName)
							.toString());

			// An expected checksum of 0 never counts as a match, so that case always takes the
			// create branch.
			if (cacheFile.exists()
					&& ChecksumCalculator.finish(computeFileChecksum(cacheFile
							.toString())) == checksum
					&& checksum != 0) {

				result = 2;

			} else {

				try {
					// createNewFile returns false without error when the file already exists, so a
					// file whose checksum differs is left as it is and the result is still 1.
					cacheFile.createNewFile();
					result = 1;
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	public static long cacheFileLength(Context context, String fileName) {
		
		String dir = context.getCacheDir().getAbsolutePath();
		
		File file = new File(
				new StringBuilder(dir).append("/").append(fileName)
						.toString());
		
		long length = 0;
		
		if (file.exists()) {
			
			length = file.length();
		}
		
		// 0 for a missing file as well as for an empty one.
		return length;
	}
}
