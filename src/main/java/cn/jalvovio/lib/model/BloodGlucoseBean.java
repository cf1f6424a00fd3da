/*
 * Glucose reading with a level; it is the only data bean here that also has setters.
 */
package cn.jalvovio.lib.model;

/**
 * 功能：血糖数据
 */
public interface BloodGlucoseBean extends DataBean {
    float getGlucose_value();

    void setGlucose_value(float glucose_value);

    void setMeasure_time(long measure_time);

    int getLevel();
}
