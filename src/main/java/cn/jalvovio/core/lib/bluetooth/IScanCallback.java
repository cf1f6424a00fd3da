package cn.jalvovio.core.lib.bluetooth;

import java.util.HashMap;

/**
 * 功能：扫描回调
 */
public interface IScanCallback {

    /**
     * @param devices 键为 "name:mac"，值为含 name、mac、device 的 map
     */
    void onScanResult(HashMap devices);

    /**
     * @param result 含 id（按序列号/地址绑定的设备）
     */
    void onScanResultId(HashMap<String, String> result);
}
