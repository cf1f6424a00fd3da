package cn.jalvovio.lib.model;

/**
 * 功能：设备类型
 */
public interface DeviceTypeBean {

}
