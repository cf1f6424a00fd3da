/*
 * Downloads a URL into the app cache in one blocking call, returning the size in bytes or -1.
 */
package com.cysavia.band.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {

	/**
	 * Downloads the URL into the cache directory under fileName (blocking; call on a worker thread).
	 * Returns the byte count, or -1 on failure.
	 */
	public static int downloadFile(String url, String fileName, Context context, boolean overwrite) {
		File target = new File(context.getCacheDir(), fileName);
		// A non-empty existing file is reused unless overwrite is set, and its length is returned
		// as if just downloaded; an empty file is fetched again.
		if (target.exists() && !overwrite && target.length() > 0) {
			return (int) target.length();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any non-2xx status counts as failure, for example 304 or 404.
			if (conn.getResponseCode() / 100 != 2) {
				return -1;
			}
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(target);
				try {
					byte[] buf = new byte[4096];
					int total = 0;
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						total += n;
					}
					return total;
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("DownloadUtil", "download failed: " + url, e);
			// A partial file is removed so a later call without overwrite does not take it for a
			// finished download.
			target.delete();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
