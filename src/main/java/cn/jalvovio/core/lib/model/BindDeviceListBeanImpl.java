/*
 * Holds one page of the user's bound devices together with its paging counters. The class has no
 * setters, so data stays null and the counters stay zero until something fills the fields in;
 * callers must check data for null.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.BindDeviceListBean;
import cn.jalvovio.lib.model.DeviceBean;

import java.util.ArrayList;

/**
 * 功能：用户已绑定的设备列表（分页）
 */
public class BindDeviceListBeanImpl implements BindDeviceListBean {
    private ArrayList<DeviceBean> data;
    private int page_no;
    private int page_size;
    private int total;
    private int total_page;

    @Override
    public ArrayList<DeviceBean> getData() {
        return data;
    }

    public int getPage_no() {
        return page_no;
    }

    public int getPage_size() {
        return page_size;
    }

    public int getTotal() {
        return total;
    }

    public int getTotal_page() {
        return total_page;
    }
}
