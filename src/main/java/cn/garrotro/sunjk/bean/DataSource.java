/*
 * A read-only Serializable record of one data source of a bound device, so it can travel inside a
 * BindDevice.
 */
package cn.garrotro.sunjk.bean;

import java.io.Serializable;

/**
 * 绑定设备的一个数据源；onlineStatus "1" 开启，"0" 关闭.
 */
public class DataSource implements Serializable {
    private String deviceType;
    private String name;
    /**
     * Kept as a string, so callers compare it with "1" or "0" and not as a boolean.
     */
    private String onlineStatus;

    public DataSource(String deviceType, String name, String onlineStatus) {
        this.deviceType = deviceType;
        this.name = name;
        this.onlineStatus = onlineStatus;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getName() {
        return name;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }
}
