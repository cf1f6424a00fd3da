/*
 * Adds a float temperature and an int level code to the shared measurement fields, stored without
 * any range or unit check.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.TemperatureBean;

/**
 * 功能：体温数据
 */
public class TemperatureBeanImpl extends BaseDataBeanImpl implements TemperatureBean {
    private float temperature;
    private int level;

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
