/*
 * Adds a float glucose value and an int level code to the shared measurement fields. Both default
 * to zero and appear in toString's JSON under their field names.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.BloodGlucoseBean;

/**
 * 功能：血糖数据
 */
public class BloodGlucoseBeanImpl extends BaseDataBeanImpl implements BloodGlucoseBean {
    private float glucose_value;
    private int level;

    public float getGlucose_value() {
        return glucose_value;
    }

    public void setGlucose_value(float glucose_value) {
        this.glucose_value = glucose_value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
