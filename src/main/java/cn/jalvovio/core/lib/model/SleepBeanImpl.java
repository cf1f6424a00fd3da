/*
 * Adds sleep totals to the shared measurement fields. The two durations are ints, while deep_time
 * and light_time are longs and can hold values that do not fit in an int. date_time is free text
 * that the class neither parses nor compares with measure_time.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.SleepBean;

/**
 * 功能：睡眠数据
 */
public class SleepBeanImpl extends BaseDataBeanImpl implements SleepBean {
    private int duration;
    private int effect_duration;
    private long deep_time;
    private long light_time;
    private String date_time;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getEffect_duration() {
        return effect_duration;
    }

    public void setEffect_duration(int effect_duration) {
        this.effect_duration = effect_duration;
    }

    public long getDeep_time() {
        return deep_time;
    }

    public void setDeep_time(long deep_time) {
        this.deep_time = deep_time;
    }

    public long getLight_time() {
        return light_time;
    }

    public void setLight_time(long light_time) {
        this.light_time = light_time;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }
}
