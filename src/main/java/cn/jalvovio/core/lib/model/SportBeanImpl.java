/*
 * Adds steps, distance, calories and a date string to the shared measurement fields. steps is an
 * int, while distance and calories are doubles. date_time is kept as text and never parsed,
 * separately from the numeric measure_time.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.SportBean;

/**
 * 功能：运动数据
 */
public class SportBeanImpl extends BaseDataBeanImpl implements SportBean {
    private int steps;
    private double distance;
    private double calories;
    private String date_time;

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getCalories() {
        return calories;
    }

    public void setCalories(double calories) {
        this.calories = calories;
    }

    public String getDate_time() {
        return date_time;
    }

    public void setDate_time(String date_time) {
        this.date_time = date_time;
    }
}
