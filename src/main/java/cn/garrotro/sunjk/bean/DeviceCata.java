/*
 * A catalogue entry built from ten constructor values. Its getters expose only some of the fields,
 * under different names, and deviceId is set separately.
 */
package cn.garrotro.sunjk.bean;

/**
 * 设备目录中的一个设备（getDeviceByClass / searchDeviceByKeyword 的一项）.
 */
public class DeviceCata {
    private String deviceNo;
    private String deviceName;
    private String description;
    private String linkType;
    private String deviceCataId;
    private String bindNum;
    private String bindingImg;
    private String logo;
    private String functionTypeDes;
    private String connectType;
    /**
     * Not in the constructor. It stays null until setDeviceId is called.
     */
    private String deviceId;

    public DeviceCata(String deviceNo, String deviceName, String description, String linkType, String deviceCataId,
                      String bindNum, String bindingImg, String logo, String functionTypeDes, String connectType) {
        this.deviceNo = deviceNo;
        this.deviceName = deviceName;
        this.description = description;
        this.linkType = linkType;
        this.deviceCataId = deviceCataId;
        this.bindNum = bindNum;
        this.bindingImg = bindingImg;
        this.logo = logo;
        this.functionTypeDes = functionTypeDes;
        this.connectType = connectType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Gives the description field.
     */
    public String getDeviceDes() {
        return description;
    }

    public String getBindNum() {
        return bindNum;
    }

    public String getLogo() {
        return logo;
    }

    public String getLinkType() {
        return linkType;
    }

    /**
     * Gives the bindingImg field.
     */
    public String getDesUrl() {
        return bindingImg;
    }

    /**
     * Gives the deviceNo field; there is no separate serial-number field.
     */
    public String getDeviceSn() {
        return deviceNo;
    }

    public String getFunctionTypeDes() {
        return functionTypeDes;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * The only setter; every other field is fixed at construction.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
