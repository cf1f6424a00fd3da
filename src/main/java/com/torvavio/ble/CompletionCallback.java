package com.torvavio.ble;

/**
 * 通用操作完成接口
 */
public interface CompletionCallback {
    /**
     * 操作完成回调接口
     * @param errorCode {@link BleClient#ERROR_NONE}表示无错误
     */
    void onCompete(int errorCode);
}
