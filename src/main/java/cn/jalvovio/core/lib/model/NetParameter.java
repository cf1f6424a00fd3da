/*
 * Carries the inputs of one GET data query. HttpRequestManager.sendRequest reads the url, tag and
 * listener from it and turns device_sn, device_no, start_time and end_time into query parameters.
 * It also hands dataListener back unchanged as the callback object of the response. A null url
 * makes sendRequest drop the query without any callback.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.core.lib.net.listener.HttpResponseListener;

/**
 * 功能：数据查询请求参数（GET）
 */
public class NetParameter {
    private String device_no;
    private String device_sn;
    /**
     * start_time and end_time are longs, so they are always sent, as 0 when never set. A null
     * device_sn or device_no is left out of the query instead.
     */
    private long start_time;
    private long end_time;
    private HttpResponseListener onHttpResponseListener;
    /**
     * Typed as Object, the request code never inspects this value; it only passes it to the
     * listener with the reply.
     */
    private Object dataListener;
    /**
     * The listener receives this tag with the reply, so it can tell apart queries that run at the
     * same time.
     */
    private int tag;
    private String url;

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public HttpResponseListener getOnHttpResponseListener() {
        return onHttpResponseListener;
    }

    public void setOnHttpResponseListener(HttpResponseListener onHttpResponseListener) {
        this.onHttpResponseListener = onHttpResponseListener;
    }

    public Object getDataLuistener() {
        return dataListener;
    }

    public void setDataLuistener(Object dataListener) {
        this.dataListener = dataListener;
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
}
