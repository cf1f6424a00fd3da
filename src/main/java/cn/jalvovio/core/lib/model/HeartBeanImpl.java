/*
 * Adds a single int heart rate to the shared measurement fields, stored as given without checks.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.HeartBean;

/**
 * 功能：心率数据
 */
public class HeartBeanImpl extends BaseDataBeanImpl implements HeartBean {
    private int heart_rate;

    public int getHeart_rate() {
        return heart_rate;
    }

    public void setHeart_rate(int heart_rate) {
        this.heart_rate = heart_rate;
    }
}
