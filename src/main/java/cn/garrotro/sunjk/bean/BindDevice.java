/*
 * A Serializable record of one bound device and its data sources, filled through the full
 * constructor and read only through getters, several of which rename their field.
 */
package cn.garrotro.sunjk.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户绑定的设备（getAllBindDevice 的一项）及其数据源.
 */
public class BindDevice implements Serializable {
    /**
     * The list is serialized together with this object, so DataSource has to stay Serializable as
     * well.
     */
    private ArrayList<DataSource> dataSources;
    private String deviceTitle;
    private String userId;
    private String deviceId;
    private String deviceImg;
    private String deviceSn;
    private String createTime;
    private String deviceNo;
    private String description;

    /**
     * With the no-argument constructor, every field stays null until something fills it.
     */
    public BindDevice() {
    }

    public BindDevice(ArrayList<DataSource> dataSources, String deviceTitle, String userId, String deviceId,
                      String deviceImg, String deviceSn, String createTime, String deviceNo, String description) {
        this.dataSources = dataSources;
        this.deviceTitle = deviceTitle;
        this.userId = userId;
        this.deviceId = deviceId;
        this.deviceImg = deviceImg;
        this.deviceSn = deviceSn;
        this.createTime = createTime;
        this.deviceNo = deviceNo;
        this.description = description;
    }

    public ArrayList<DataSource> getDataSources() {
        return dataSources;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Gives the deviceImg field.
     */
    public String getIconUrl() {
        return deviceImg;
    }

    /**
     * Gives the deviceTitle field.
     */
    public String getDeviceName() {
        return deviceTitle;
    }

    /**
     * Gives createTime as the string it was given, without parsing it.
     */
    public String getBindTime() {
        return createTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public String getDeviceNo() {
        return deviceNo;
    }
}
