/*
 * Receives an int status after one unbind, or an error.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoUnBindListener {
    void onUnBindResponse(int status);

    void onError(int code, String msg);
}
