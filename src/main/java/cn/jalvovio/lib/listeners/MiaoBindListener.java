/*
 * Result callback for binding: the bound device number, or an error.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoBindListener {
    void onBindDeviceSuccess(String deviceNo);

    void onError(int code, String msg);
}
