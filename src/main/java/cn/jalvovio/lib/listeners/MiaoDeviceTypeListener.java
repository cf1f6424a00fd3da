/*
 * Receives the device types as an ArrayList, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.model.DeviceTypeBean;

import java.util.ArrayList;

public interface MiaoDeviceTypeListener {
    void onDeviceTyapeResponse(ArrayList<DeviceTypeBean> deviceTypeList);

    void onError(int code, String msg);
}
