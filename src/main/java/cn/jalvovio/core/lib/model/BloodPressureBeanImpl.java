/*
 * Adds high pressure, low pressure and heart rate, all ints, to the shared measurement fields.
 * They are stored exactly as given with no range check, so a value of 0 looks the same as one
 * never set.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.BloodPressureBean;

/**
 * 功能：血压数据
 */
public class BloodPressureBeanImpl extends BaseDataBeanImpl implements BloodPressureBean {
    private int high_press;
    private int low_press;
    private int heart_rate;

    public int getHigh_press() {
        return high_press;
    }

    public void setHigh_press(int high_press) {
        this.high_press = high_press;
    }

    public int getLow_press() {
        return low_press;
    }

    public void setLow_press(int low_press) {
        this.low_press = low_press;
    }

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }
}
