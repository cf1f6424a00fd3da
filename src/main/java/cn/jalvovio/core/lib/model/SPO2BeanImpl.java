/*
 * Adds int blood_oxygen and heart_rate values to the shared measurement fields. toString writes
 * them under those same key names.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.Spo2Bean;

/**
 * 功能：血氧数据
 */
public class SPO2BeanImpl extends BaseDataBeanImpl implements Spo2Bean {
    private int blood_oxygen;
    private int heart_rate;

    public int getBlood_oxygen() {
        return blood_oxygen;
    }

    public void setBlood_oxygen(int blood_oxygen) {
        this.blood_oxygen = blood_oxygen;
    }

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }
}
