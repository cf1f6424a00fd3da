/*
 * Read-only view that exposes a device list as DeviceBean items.
 */
package cn.jalvovio.lib.model;

import java.util.ArrayList;

/**
 * 功能：设备列表
 */
public interface DeviceListBean {
    ArrayList<DeviceBean> getData();
}
