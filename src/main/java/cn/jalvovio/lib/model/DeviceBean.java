/*
 * Read-only device record with no setters and no constructor, so its fields keep their default
 * values unless something fills them reflectively, such as a JSON mapper.
 */
package cn.jalvovio.lib.model;

import java.util.ArrayList;

/**
 * 功能：设备信息（服务端 Device JSON）
 */
public class DeviceBean {
    private String device_id;
    private String device_sn;
    private String device_no;
    private String device_name;
    private String device_des;
    private String device_des_en;
    private String logo;
    private String des_url;
    private long ctype_id;
    /** 1 蓝牙，其他值为二维码/网页/接口 */
    private int link_type;
    private int bindnum;
    /**
     * One entry per supported function, whose functional_id values line up with DataTypeEnum
     * codes.
     */
    private ArrayList<FunctionInfoBean> function_info;

    /**
     * Returns device_id, the value that DeviceAddressParser turns into a device type number.
     */
    public String getDevcieId() {
        return device_id;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public String getDevice_no() {
        return device_no;
    }

    public String getDevice_name() {
        return device_name;
    }

    public String getDevice_des() {
        return device_des;
    }

    public String getDevice_des_en() {
        return device_des_en;
    }

    public String getLogo() {
        return logo;
    }

    public String getDes_url() {
        return des_url;
    }

    public long getCtype_id() {
        return ctype_id;
    }

    public int getLink_type() {
        return link_type;
    }

    public int getBindnum() {
        return bindnum;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this bean's contents.
     */
    public ArrayList<FunctionInfoBean> getFunction_info() {
        return function_info;
    }
}
