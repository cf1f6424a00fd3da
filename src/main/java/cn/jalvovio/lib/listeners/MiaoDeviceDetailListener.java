/*
 * Receives one device's detail bean, or an error code and message.
 */
package cn.jalvovio.lib.listeners;

import cn.jalvovio.lib.model.DeviceDetailBean;

public interface MiaoDeviceDetailListener {
    void onDeviceDelResponse(DeviceDetailBean deviceDetailBean);

    void onError(int code, String msg);
}
