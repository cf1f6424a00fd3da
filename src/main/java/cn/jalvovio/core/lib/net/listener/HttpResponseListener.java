/*
 * Callback contract for finished network requests, reporting network events, errors and response
 * bodies, each keyed by the caller's request tag and result code.
 */
package cn.jalvovio.core.lib.net.listener;

/**
 * 功能：网络请求结果回调（在主线程调用）
 */
public interface HttpResponseListener {

    void onNetworkEvent(int requestTag, int resultCode, int type, int msg);

    void dispatchError(int requestTag, int resultCode, int errCode, String errMsg, Object listener);

    /**
     * @param body JSONObject，其 "response" 字段为服务端原文
     */
    void dispatchResponse(int requestTag, int resultCode, Object body, Object listener);
}
