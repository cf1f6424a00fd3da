/*
 * Sends every SDK call over HttpURLConnection and reports the outcome to a listener on the main
 * thread. Each public call builds a parameter map and passes it to get or post, which submit a
 * task to a named pool. The task calls executeSync, which adds the common fields and the sign and
 * performs the exchange. deliver or deliverError then posts the result through mainHandler. The
 * listener is the one given with the call or, if that is null, the shared responseListener; when
 * neither is set, the result is dropped.
 */
package cn.jalvovio.core.lib.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.jalvovio.core.lib.cache.CacheStore;
import cn.jalvovio.core.lib.model.NetParameter;
import cn.jalvovio.core.lib.model.NetPostParameter;
import cn.jalvovio.core.lib.net.listener.HttpResponseListener;
import cn.jalvovio.core.lib.store.UserTokenStore;
import cn.jalvovio.core.lib.threadpool.BasePriorityTask;
import cn.jalvovio.core.lib.threadpool.ThreadPoolManager;
import cn.jalvovio.core.lib.threadpool.entity.NetThreadPool;
import cn.jalvovio.core.lib.threadpool.entity.UploadThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：SDK 网络请求。GET 在 NET_THREAD_POOL、POST 在 UPLOAD_THREAD_POOL 上执行，结果在主线程回调。
 * 每个请求带 open_appid、timestamp（注册后还有 open_id、access_token）和 sign；POST 以 JSON 发送。
 * 上传失败的请求写入缓存，由 MiaoCoreApp.resendCachedRecords 重发。
 */
public class HttpRequestManager {
    /**
     * Timeouts are in milliseconds. The read timeout applies to each blocking read, not to the
     * whole reply. A timeout reaches the listener as error code -1.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 15 * 1000;

    private static HttpRequestManager instance;
    /**
     * This fallback listener is read when each result is delivered, so replacing it also affects
     * requests that are already running.
     */
    private HttpResponseListener responseListener;
    /**
     * Bound to the main looper, so every listener call runs on the main thread, whichever pool
     * thread finished the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpRequestManager() {
    }

    public static synchronized HttpRequestManager getInstance() {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    public void setResponseListener(HttpResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /** 服务端应答：HTTP 状态码和原文 */
    public static class Reply {
        /**
         * For status 400 and above, body is the text of the error stream. It is an empty string
         * when the connection offers no stream.
         */
        public final int code;
        public final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * When no open_id or access_token is stored, the request carries only uid, open_appid,
     * timestamp and sign. A failure is reported but not cached.
     */
    public void registerUserIdentity(String uid, HttpResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        post(10002, ApiUrls.REGISTER_URL, params, listener, null, false);
    }

    public void fetchDeviceTypeList(HttpResponseListener listener, Object callback) {
        get(10003, ApiUrls.DEVICE_TYPE_URL, new HashMap<String, Object>(), listener, callback);
    }

    /**
     * Always asks for page 1, so only the first pageSize devices of the type are requested; for
     * example, pageSize 20 asks for items 1 to 20.
     */
    public void fetchDeviceList(long ctypeId, int pageSize, HttpResponseListener listener, Object callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("ctype_id", ctypeId);
        params.put("page_size", pageSize);
        params.put("page_no", 1);
        get(10004, ApiUrls.DEVICE_LIST_URL, params, listener, callback);
    }

    /**
     * executeSync drops a null keyword, so the query then carries symbol without keyword.
     */
    public void fetchSearchDevice(long symbol, String keyword, HttpResponseListener listener, Object callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("symbol", symbol);
        params.put("keyword", keyword);
        get(10026, ApiUrls.DEVICE_SEARCH_URL, params, listener, callback);
    }

    public void fetchDeviceDetail(String deviceId, HttpResponseListener listener, Object callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_id", deviceId);
        get(10040, ApiUrls.DEVICE_INFO_URL, params, listener, callback);
    }

    public void fetchUserDeviceList(int pageNo, HttpResponseListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_no", pageNo);
        get(10006, ApiUrls.USER_DEVICE_LIST_URL, params, listener, null);
    }

    public void checkDevice(String deviceSn, String deviceNo, HttpResponseListener listener, Object callback) {
        get(10005, ApiUrls.CHECK_BIND_URL, deviceParams(deviceSn, deviceNo), listener, callback);
    }

    /**
     * Bind and unbind post with caching off, so a failed attempt is reported once and not stored
     * for resending.
     */
    public void bindDevice(String deviceSn, String deviceNo, HttpResponseListener listener) {
        post(10007, ApiUrls.BIND_URL, deviceParams(deviceSn, deviceNo), listener, null, false);
    }

    public void unbindDevice(String deviceSn, String deviceNo, HttpResponseListener listener) {
        post(10008, ApiUrls.UNBIND_URL, deviceParams(deviceSn, deviceNo), listener, null, false);
    }

    public void unbindAllDevice(HttpResponseListener listener, Object callback) {
        post(10038, ApiUrls.UNBIND_ALL_URL, new HashMap<String, Object>(), listener, callback, false);
    }

    /**
     * 查询数据（GET）。没有地址的参数不发送，也不回调。
     */
    public void sendRequest(NetParameter parameter) {
        if (parameter == null || parameter.getUrl() == null) {
            return;
        }
        // executeSync later drops a null device_sn or device_no. start_time and end_time are
        // always added.
        HashMap<String, Object> params = deviceParams(parameter.getDevice_sn(), parameter.getDevice_no());
        params.put("start_time", parameter.getStart_time());
        params.put("end_time", parameter.getEnd_time());
        get(parameter.getTag(), parameter.getUrl(), params, parameter.getOnHttpResponseListener(), parameter.getDataLuistener());
    }

    /**
     * 上传数据（POST，JSON）。没有地址的参数不发送，也不回调；发送失败的写入缓存。
     */
    public void sendPostRequest(NetPostParameter parameter) {
        if (parameter == null || parameter.getUrl() == null) {
            return;
        }
        // The caller's map is not copied and is read later on a pool thread, so changes made after
        // this call can alter what is sent or cached.
        HashMap<String, Object> params = parameter.getParams() != null ? parameter.getParams() : new HashMap<String, Object>();
        // Unlike the other posts, this one caches failures. No callback object is passed.
        post(parameter.getTag(), parameter.getUrl(), params, parameter.getOnHttpResponseListener(), null, true);
    }

    /**
     * 签名：按键排序的 k=v 用 & 连接，末尾加 &key=appSecret，取小写 md5。sign 本身不参与。
     */
    public String getSign(JSONObject jsonObject) {
        // Turns each value into text with signText before signing. For example, b=2 and a="x"
        // produce a=x&b=2&key= followed by the app secret, and that string is then hashed.
        Map<String, String> values = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, signText(jsonObject.opt(key)));
        }
        return sign(values);
    }

    private HashMap<String, Object> deviceParams(String deviceSn, String deviceNo) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("device_sn", deviceSn);
        params.put("device_no", deviceNo);
        return params;
    }

    /**
     * A null url returns without any callback. Any exception in the task, from building the URL to
     * reading the reply, becomes an error with code -1 and the exception text as its message.
     */
    private void get(final int tag, final String url, final Map<String, Object> params, final HttpResponseListener listener, final Object callback) {
        if (url == null) {
            return;
        }
        submit(NetThreadPool.THREAD_POOL_NAME, new BasePriorityTask() {
            @Override
            public void run() {
                try {
                    deliver(tag, executeSync("GET", url, params), listener, callback);
                } catch (Exception e) {
                    deliverError(tag, -1, e.toString(), listener, callback);
                }
            }
        });
    }

    /**
     * When cacheOnFailure is set, both an exception and any status other than 200, other 2xx codes
     * included, cause the request to be cached and reported as an error.
     */
    private void post(final int tag, final String url, final Map<String, Object> params, final HttpResponseListener listener, final Object callback, final boolean cacheOnFailure) {
        if (url == null) {
            return;
        }
        submit(UploadThreadPool.THREAD_POOL_NAME, new BasePriorityTask() {
            @Override
            public void run() {
                // reply is declared outside the try so its status can be checked afterwards. The
                // catch returns, so reply is never null after it.
                Reply reply = null;
                try {
                    reply = executeSync("POST", url, params);
                } catch (Exception e) {
                    if (cacheOnFailure) {
                        cache(tag, url, params);
                    }
                    deliverError(tag, -1, e.toString(), listener, callback);
                    return;
                }
                if (cacheOnFailure && reply.code != HttpURLConnection.HTTP_OK) {
                    cache(tag, url, params);
                }
                deliver(tag, reply, listener, callback);
            }
        });
    }

    /** ThreadPoolManager keeps its pools in plain maps, so requests are handed to it one at a time */
    private static synchronized void submit(String poolName, BasePriorityTask task) {
        ThreadPoolManager.getInstance().getThreadPoolEntity(poolName).execute(task);
    }

    /**
     * Stores only the caller's parameters with url and tag, not open_appid, timestamp or sign. The
     * file name joins the current milliseconds, the tag and _POST.dat; for example, tag 5 gives a
     * name ending in _5_POST.dat.
     */
    private void cache(int tag, String url, Map<String, Object> params) {
        try {
            JSONObject record = new JSONObject();
            record.put("url", url);
            record.put("tag", tag);
            record.put("params", toJson(params));
            CacheStore.getInstance().save(System.currentTimeMillis() + "_" + tag + "_POST.dat", record.toString());
        } catch (Exception e) {
            // Save errors are printed and swallowed, so the listener is still told of the original
            // failure.
            e.printStackTrace();
        }
    }

    private void deliver(final int tag, final Reply reply, final HttpResponseListener listener, final Object callback) {
        // A non-200 status becomes an error whose message is HTTP followed by the code, for
        // example HTTP 500. The reply body is not passed on.
        if (reply.code != HttpURLConnection.HTTP_OK) {
            deliverError(tag, reply.code, "HTTP " + reply.code, listener, callback);
            return;
        }
        final HttpResponseListener target = listener != null ? listener : responseListener;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The body is wrapped as a string under the key response and not parsed, so a JSON
                // reply reaches the listener as text that it must parse itself.
                JSONObject body = new JSONObject();
                try {
                    body.put("response", reply.body);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                target.dispatchResponse(tag, reply.code, body, callback);
            }
        });
    }

    private void deliverError(final int tag, final int httpCode, final String msg, final HttpResponseListener listener, final Object callback) {
        final HttpResponseListener target = listener != null ? listener : responseListener;
        if (target == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                target.dispatchError(tag, httpCode, httpCode, msg, callback);
            }
        });
    }

    /**
     * 同步发送一个请求（加公共参数和签名）。GET 参数放在查询串，POST 参数以 JSON 放在正文。
     */
    public Reply executeSync(String method, String url, Map<String, Object> params) throws IOException, JSONException {
        // Blocks until the reply is read, so it must run off the main thread, as get and post
        // ensure. The common fields are put after the caller's, so a caller key named open_appid,
        // timestamp, open_id or access_token is overwritten.
        Map<String, Object> all = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are skipped, so they appear in neither the sign nor the request. For GET
            // each value becomes its String form, so the signed text matches the query text. POST
            // keeps the original type, so numbers stay JSON numbers.
            if (entry.getValue() != null) {
                all.put(entry.getKey(), "GET".equals(method) ? String.valueOf(entry.getValue()) : entry.getValue());
            }
        }
        // If the app id is null, JSONObject.put removes the key and buildUrl skips it, so the app
        // id is left out of both the sign and the request.
        all.put("open_appid", UserTokenStore.getOpenAppId());
        all.put("timestamp", "GET".equals(method) ? String.valueOf(System.currentTimeMillis()) : (Object) System.currentTimeMillis());
        String openId = UserTokenStore.getOpenId();
        String accessToken = UserTokenStore.getAccessToken();
        // The two token fields are sent only together; if either is empty, neither is sent.
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
            all.put("open_id", openId);
            all.put("access_token", accessToken);
        }
        // The JSON is built before sign is added, so sign is not part of its own input.
        JSONObject json = toJson(all);
        all.put("sign", getSign(json));

        HttpURLConnection connection;
        if ("GET".equals(method)) {
            connection = (HttpURLConnection) new URL(RequestUtils.buildUrl(url, all)).openConnection();
        } else {
            // For POST, sign is added to the same JSON object after signing, and that object is
            // what gets written as the body.
            json.put("sign", all.get("sign"));
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        }
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try {
            if (!"GET".equals(method)) {
                OutputStream out = connection.getOutputStream();
                out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // Error statuses are read from the error stream, which can be null; read then returns
            // an empty string.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new Reply(code, read(in));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A null value makes JSONObject.put remove the key, so null entries are left out.
     */
    private static JSONObject toJson(Map<String, Object> params) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
        return json;
    }

    /**
     * Reads to the end of the stream in 4096-byte chunks and decodes the bytes as UTF-8, whatever
     * charset the server declares.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** 值在报文中的文本：字符串原样，数字/布尔按 JSON 写法，数组/对象为 JSON 原文 */
    private static String signText(Object value) {
        // Null and JSONObject.NULL sign as an empty value, so such a key still appears as k= in
        // the signed text.
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        // numberToString keeps the signed text the same as the way the number is written in the
        // JSON body; for example, Long 5 gives 5.
        if (value instanceof Number) {
            try {
                return JSONObject.numberToString((Number) value);
            } catch (JSONException e) {
                return String.valueOf(value);
            }
        }
        return value.toString();
    }

    /**
     * Keys are sorted in natural String order, which is case-sensitive with uppercase first. For
     * example, uid, open_appid and timestamp are joined as open_appid=..&timestamp=..&uid=.. with
     * &key= and the secret last.
     */
    private static String sign(Map<String, String> values) {
        List<String> keys = new ArrayList<>(values.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(values.get(key));
        }
        sb.append("&key=").append(UserTokenStore.getOpenAppSecret());
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Each digest byte, negative ones included, becomes two lowercase hex digits, so the
            // result is always 32 characters long.
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
