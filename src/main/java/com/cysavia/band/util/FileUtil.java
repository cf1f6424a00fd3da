package com.cysavia.band.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

	/** The app's folder for band sync files (created when missing). */
	public static String getMonitorDirectory(Context context) {
		File base = context.getExternalFilesDir(null);
		File dir = new File(base != null ? base : context.getFilesDir(), "monitor");
		dir.mkdirs();
		return dir.getPath();
	}
}
