/*
 * Read-only view that exposes the bound devices as DeviceBean items.
 */
package cn.jalvovio.lib.model;

import java.util.ArrayList;

/**
 * 功能：用户已绑定的设备列表
 */
public interface BindDeviceListBean {
    ArrayList<DeviceBean> getData();
}
