/*
 * Read-only high and low pressure plus heart rate, on top of the DataBean fields.
 */
package cn.jalvovio.lib.model;

/**
 * 功能：血压数据
 */
public interface BloodPressureBean extends DataBean {
    int getHigh_press();

    int getLow_press();

    int getHeart_rate();
}
