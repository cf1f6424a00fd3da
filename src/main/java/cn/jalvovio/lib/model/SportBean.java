/*
 * Activity totals: calories, distance, steps and a date string.
 */
package cn.jalvovio.lib.model;

/**
 * 功能：运动数据
 */
public interface SportBean extends DataBean {
    double getCalories();

    double getDistance();

    int getSteps();

    String getDate_time();
}
