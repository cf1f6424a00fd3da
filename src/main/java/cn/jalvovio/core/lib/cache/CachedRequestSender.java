/*
 * Replays one cached request. It reads the file through CacheStore, rebuilds the params map from
 * its JSON, and sends it with the given method. The file is deleted only when the reply counts as
 * a success.
 */
package cn.jalvovio.core.lib.cache;

import cn.jalvovio.core.lib.net.HttpRequestManager;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 功能：重发缓存的请求（同步执行），应答 status 为 200 时删除缓存文件
 */
public class CachedRequestSender {
    private static CachedRequestSender instance;

    private CachedRequestSender() {
    }

    public static synchronized CachedRequestSender getInstance() {
        if (instance == null) {
            instance = new CachedRequestSender();
        }
        return instance;
    }

    public void resendGet(String fileName) {
        resend("GET", fileName);
    }

    public void resendPost(String fileName) {
        resend("POST", fileName);
    }

    /**
     * @return 是否发送成功并删除了缓存
     */
    private boolean resend(String method, String fileName) {
        CacheStore store = CacheStore.getInstance();
        try {
            // The record must be a JSON object with a "url" string and an optional "params"
            // object.
            JSONObject record = new JSONObject(store.read(fileName));
            JSONObject paramsJson = record.optJSONObject("params");
            HashMap<String, Object> params = new HashMap<>();
            if (paramsJson != null) {
                Iterator<String> keys = paramsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, paramsJson.get(key));
                }
            }
            HttpRequestManager.Reply reply = HttpRequestManager.getInstance().executeSync(method, record.getString("url"), params);
            // Success needs both HTTP 200 and a body whose "status" field is 200. Anything else,
            // including a non-JSON body, a missing file or a network error, keeps the file for a
            // later retry.
            if (reply.code == 200 && new JSONObject(reply.body).optInt("status") == 200) {
                store.delete(fileName);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
