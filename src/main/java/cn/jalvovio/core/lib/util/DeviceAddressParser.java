/*
 * Trims the input, unwraps a JSON object to its deviceId field when the text starts with a brace,
 * then parses the result as an int.
 */
package cn.jalvovio.core.lib.util;

import org.json.JSONObject;

/**
 * 功能：把设备 id（目录中的 device_id）解析为蓝牙设备类型编号，供 BleManager 选择设备类。
 * 接受十进制字符串，也接受含 "deviceId" 的 JSON 对象（页面直接传入的 JSON）。失败返回 0。
 */
public class DeviceAddressParser {

    public static int parse(String deviceId) {
        if (deviceId == null) {
            return 0;
        }
        String value = deviceId.trim();
        try {
            if (value.startsWith("{")) {
                // For example, {"deviceId":" 12 "} gives 12, while {} leaves an empty string that
                // fails parsing and yields 0.
                value = new JSONObject(value).optString("deviceId", "").trim();
            }
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
