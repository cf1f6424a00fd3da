/*
 * Turns a parameter map into a query string for the GET path of HttpRequestManager and builds
 * headers for web page loads. Both encode their text as UTF-8.
 */
package cn.jalvovio.core.lib.net;

import cn.jalvovio.core.lib.store.UserTokenStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：拼接请求地址和请求头
 */
public class RequestUtils {

    /**
     * 把参数按 URL 编码附加到地址后（空值跳过）
     */
    public static String buildUrl(String url, Map<String, Object> params) {
        StringBuilder sb = new StringBuilder(url);
        // A url that already contains ? continues with &. For example, a?x=1 with b=2 gives
        // a?x=1&b=2, while a with b=2 and c=3 gives a?b=2&c=3 in map order.
        char sep = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // URLEncoder encodes both key and value and turns a space into +.
            sb.append(sep).append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
            sep = '&';
        }
        return sb.toString();
    }

    /**
     * WebView.loadUrl 使用的请求头
     */
    public static Map<String, String> buildHeaders(long requestId) {
        // Carries no sign, open_id or access_token, and a null app id is left out.
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Request-Id", String.valueOf(requestId));
        String appId = UserTokenStore.getOpenAppId();
        if (appId != null) {
            headers.put("open_appid", appId);
        }
        headers.put("timestamp", String.valueOf(System.currentTimeMillis()));
        return headers;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the catch only converts the checked
     * exception and is not expected to run.
     */
    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
