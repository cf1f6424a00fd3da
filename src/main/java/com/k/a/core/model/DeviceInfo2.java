/*
 * Serializable bean with six device description strings (model, brand, OS version, IMEI, screen
 * and network), each with a plain getter and setter. Nothing checks or formats the values, so
 * every field stays null until set and holds exactly what the caller passed.
 */
package com.k.a.core.model;

import java.io.Serializable;

public class DeviceInfo2 implements Serializable {
    private String model;
    private String brand;
    private String osVersion;
    /**
     * Holds whatever identifier string setImei receives, unchecked.
     */
    private String imei;
    private String screen;
    private String network;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
