/*
 * Reads and writes whole UTF-8 text files and gives the SDK's folder in app-private storage.
 */
package com.torvavio.ble.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

    public static String getBasePath(Context context) {
        // Ends with a slash, so callers append a file name directly.
        return context.getFilesDir().getAbsolutePath() + "/qnble/";
    }

    /** The file's text, or null when it can't be read. */
    public static String readFile(String path) {
        File file = new File(path);
        // A missing path or a folder gives null.
        if (!file.isFile()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[(int) file.length()];
            int n = in.read(buf);
            // An empty file makes read return -1, which Math.max turns into an empty string.
            return new String(buf, 0, Math.max(n, 0), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the text src to the file dest, creating its folder. */
    public static void writeFile(String src, String dest) {
        File file = new File(dest);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(src.getBytes("UTF-8"));
        } catch (Exception e) {
            // Failures are only printed; callers get no sign of them.
            e.printStackTrace();
        }
    }
}
