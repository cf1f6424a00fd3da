package cn.jalvovio.lib.model;

/**
 * 功能：设备详情
 */
public interface DeviceDetailBean {

}
