/*
 * Receives a count after all devices are unbound, or an error.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoUnBindAllListener {
    void onUnBindResponse(int count);

    void onError(int code, String msg);
}
