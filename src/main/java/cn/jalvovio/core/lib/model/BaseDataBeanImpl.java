/*
 * Holds the fields that every measurement record shares, and each measurement type extends it with
 * its own values. toString turns the whole object into one JSON string.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.DataBean;

import com.google.gson.Gson;

/**
 * 功能：各类测量数据的公共字段
 */
public abstract class BaseDataBeanImpl implements DataBean {
    private long measure_time;
    private String data_source;
    private int open_profile_id;
    private String device_sn;
    private String device_no;

    @Override
    public long getMeasure_time() {
        return measure_time;
    }

    public void setMeasure_time(long measure_time) {
        this.measure_time = measure_time;
    }

    @Override
    public String getData_source() {
        return data_source;
    }

    public void setData_source(String data_source) {
        this.data_source = data_source;
    }

    @Override
    public int getOpen_profile_id() {
        return open_profile_id;
    }

    public void setOpen_profile_id(int open_profile_id) {
        this.open_profile_id = open_profile_id;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public void setDevice_sn(String device_sn) {
        this.device_sn = device_sn;
    }

    public String getDevice_no() {
        return device_no;
    }

    public void setDevice_no(String device_no) {
        this.device_no = device_no;
    }

    /** JSON 形式，页面可直接使用 */
    @Override
    public String toString() {
        // Gson serializes the runtime class, so a subclass's fields are included too. Keys are the
        // Java field names, such as measure_time. With Gson's default settings, null strings are
        // left out. A new Gson is built on each call.
        return new Gson().toJson(this);
    }
}
