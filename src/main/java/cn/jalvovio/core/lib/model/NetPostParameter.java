/*
 * Carries the inputs of one upload. sendPostRequest posts params as a JSON body to url and uses an
 * empty map when params is null. A failed send, whether an exception or a status other than 200,
 * is written to the cache.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.core.lib.net.listener.HttpResponseListener;

import java.util.HashMap;

/**
 * 功能：数据上传请求参数（POST）
 */
public class NetPostParameter {
    /**
     * The map itself is passed on without a copy and read later on a pool thread, so it should not
     * be changed after the request is sent.
     */
    private HashMap<String, Object> params;
    private int tag;
    private String url;
    private HttpResponseListener onHttpResponseListener;

    public HashMap<String, Object> getParams() {
        return params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HttpResponseListener getOnHttpResponseListener() {
        return onHttpResponseListener;
    }

    public void setOnHttpResponseListener(HttpResponseListener onHttpResponseListener) {
        this.onHttpResponseListener = onHttpResponseListener;
    }
}
