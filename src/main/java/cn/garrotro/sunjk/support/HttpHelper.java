/*
 * Performs a plain HTTP GET on a new thread and reports the body or a fixed failure message
 * through a callback. Both callback methods run on that worker thread, not on the caller's thread.
 */
package cn.garrotro.sunjk.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

    public interface HttpCallback {
        void onSuccess(String result);

        void onFailure(String errorMessage);
    }

    public static void get(final String url, final HttpCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Only the connect step is limited, to 6000 ms; reads use the connection's
                    // default timeout.
                    conn.setConnectTimeout(6000);
                    conn.connect();
                    int response = conn.getResponseCode();
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, goes to onFailure.
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        String result;
                        try {
                            //这里用了ByteArrayOutputStream()来存放读到的数据，其实用StringBuilder也可以
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            byte[] bytes = new byte[1024];
                            int len;
                            //inputStream.read()：最多读取缓冲区bytes.length个字节
                            while (-1 != (len = inputStream.read(bytes))) {
                                //将bytes中从下标0开始的len个字节写入到baos中
                                baos.write(bytes, 0, len);
                                baos.flush();
                            }
                            // Bytes are collected first and decoded once as UTF-8, so a multi-byte
                            // character split across two 1024-byte reads still decodes correctly.
                            result = baos.toString("utf-8");
                        } finally {
                            inputStream.close();
                        }
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure("网络请求失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailure("网络请求失败");
                } finally {
                    // Runs after the callback has returned and releases the connection whether the
                    // request succeeded or failed.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }


}
