/*
 * A mutable holder for one scanned device's name and MAC string; both are null until their setters
 * run.
 */
package cn.garrotro.sunjk.bean;

/**
 * 蓝牙扫描到的一个设备（名称与 MAC 地址）.
 */
public class DeviceEntry {
    private String name;
    private String mac;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
