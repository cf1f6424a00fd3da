/*
 * Holds one list per kind of reading: sport, sleep, blood pressure, heart, glucose, temperature,
 * slimming and SpO2. All lists are null until init runs, so init must come before any add call.
 * Calling init again replaces every list with an empty one.
 */
package cn.jalvovio.core.lib.model;

import java.util.ArrayList;

/**
 * 功能：全部类型数据的汇总（DATA_ALL 查询结果）
 */
public class AllDeviceDataBeanImpl extends BaseDataBeanImpl {
    private ArrayList<SportBeanImpl> sport;
    private ArrayList<SleepBeanImpl> sleep;
    private ArrayList<BloodPressureBeanImpl> blood_press;
    private ArrayList<HeartBeanImpl> heart;
    private ArrayList<BloodGlucoseBeanImpl> blood_glucose;
    private ArrayList<TemperatureBeanImpl> temperature;
    private ArrayList<SlimmingBeanImpl> slimming;
    private ArrayList<SPO2BeanImpl> spo2;

    /**
     * Replaces the lists rather than clearing them, so lists handed out earlier by the getters
     * keep their old contents.
     */
    public void init() {
        sport = new ArrayList<>();
        sleep = new ArrayList<>();
        blood_press = new ArrayList<>();
        heart = new ArrayList<>();
        blood_glucose = new ArrayList<>();
        temperature = new ArrayList<>();
        slimming = new ArrayList<>();
        spo2 = new ArrayList<>();
    }

    public void addSport(SportBeanImpl bean) {
        sport.add(bean);
    }

    public void addSleep(SleepBeanImpl bean) {
        sleep.add(bean);
    }

    public void addBlood_press(BloodPressureBeanImpl bean) {
        blood_press.add(bean);
    }

    public void addHeart(HeartBeanImpl bean) {
        heart.add(bean);
    }

    public void addBlood_glcose(BloodGlucoseBeanImpl bean) {
        blood_glucose.add(bean);
    }

    public void addTtemperatureBean(TemperatureBeanImpl bean) {
        temperature.add(bean);
    }

    public void addSlimming(SlimmingBeanImpl bean) {
        slimming.add(bean);
    }

    public void addSpo2(SPO2BeanImpl bean) {
        spo2.add(bean);
    }

    /**
     * Getters return the live list, so changes the caller makes show up in this object; before
     * init they return null.
     */
    public ArrayList<SportBeanImpl> getSport() {
        return sport;
    }

    public ArrayList<SleepBeanImpl> getSleep() {
        return sleep;
    }

    public ArrayList<BloodPressureBeanImpl> getBlood_press() {
        return blood_press;
    }

    public ArrayList<HeartBeanImpl> getHeart() {
        return heart;
    }

    public ArrayList<BloodGlucoseBeanImpl> getBlood_glucose() {
        return blood_glucose;
    }

    public ArrayList<TemperatureBeanImpl> getTemperature() {
        return temperature;
    }

    public ArrayList<SlimmingBeanImpl> getSlimming() {
        return slimming;
    }

    public ArrayList<SPO2BeanImpl> getSpo2() {
        return spo2;
    }
}
