/*
 * Stores failed requests as files in one app-private directory, with every access serialised
 * through a single instance lock. The directory comes from MiaoCoreApp's context on each call.
 * Before that context exists, save and read throw IOException, delete does nothing, and the name
 * list is empty. CachedRequestSender reads a file, resends it, and deletes it on success.
 */
package cn.jalvovio.core.lib.cache;

import android.content.Context;

import cn.jalvovio.core.lib.MiaoCoreApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能：缓存未发送成功的请求，文件放在 files/miao_cache，文件名以 _GET.dat 或 _POST.dat 结尾
 */
public class CacheStore {
    private static final String DIR = "miao_cache";
    private static CacheStore instance;

    private CacheStore() {
    }

    public static synchronized CacheStore getInstance() {
        if (instance == null) {
            instance = new CacheStore();
        }
        return instance;
    }

    private File dir() {
        Context context = MiaoCoreApp.getContext();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), DIR);
        // Created on every lookup, so a deleted directory is recreated.
        dir.mkdirs();
        return dir;
    }

    /**
     * 缓存文件名，按名称排序（名称以时间开头，即按时间先后）
     */
    public synchronized List<String> getCachedFileNames() {
        List<String> names = new ArrayList<>();
        File dir = dir();
        String[] files = dir != null ? dir.list() : null;
        if (files != null) {
            Arrays.sort(files);
            names.addAll(Arrays.asList(files));
        }
        return names;
    }

    public synchronized void save(String fileName, String content) throws IOException {
        File dir = dir();
        if (dir == null) {
            throw new IOException("SDK not initialised");
        }
        // An existing file with the same name is overwritten; the content is written as UTF-8.
        FileOutputStream out = new FileOutputStream(new File(dir, fileName));
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
    }

    public synchronized String read(String fileName) throws IOException {
        File dir = dir();
        if (dir == null) {
            throw new IOException("SDK not initialised");
        }
        File file = new File(dir, fileName);
        // The buffer is sized from the file length; a missing file makes FileInputStream throw
        // FileNotFoundException.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            // read can return fewer bytes than asked for, so the loop runs until the buffer is
            // full or the stream ends early.
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    public synchronized void delete(String fileName) {
        File dir = dir();
        if (dir != null) {
            // A missing file is not reported.
            new File(dir, fileName).delete();
        }
    }
}
