/*
 * Reports a bind check's status code, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoCheckBindListener {
    /** 1 未绑定，2 已被其他用户绑定，3 已被本用户绑定 */
    void onCheckBindRespone(int status);

    void onError(int code, String msg);
}
