/*
 * Signals that user registration succeeded, or reports an error code and message.
 */
package cn.jalvovio.lib.listeners;

public interface MiaoRegisterListener {
    void onSuccess();

    void onError(int code, String msg);
}
