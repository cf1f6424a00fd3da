package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.DeviceBean;
import cn.jalvovio.lib.model.DeviceDetailBean;

/**
 * 功能：设备详情
 */
public class DeviceDetailBeanImpl extends DeviceBean implements DeviceDetailBean {
}
