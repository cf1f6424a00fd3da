/*
 * Two callbacks: parsed readings as JSON tagged with uuidType, plus status messages.
 */
package cn.jalvovio.core.lib.bluetooth;

/**
 * 功能：设备数据回调。json 含 deviceType 及该类型的字段
 */
public interface IDeviceCallback {

    void onParseCallback(int uuidType, String json, boolean ok);

    void deviceMsgCallBack(int code, String msg);
}
