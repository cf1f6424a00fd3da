/*
 * Adds body composition values to the shared measurement fields. Each value is stored exactly as
 * passed, with no range check or unit conversion, and serializes under its field name.
 */
package cn.jalvovio.core.lib.model;

import cn.jalvovio.lib.model.SlimmingBean;

/**
 * 功能：体脂数据
 */
public class SlimmingBeanImpl extends BaseDataBeanImpl implements SlimmingBean {
    /**
     * weight is the one double field. The other ratios and masses are floats, which keep only
     * about seven significant decimal digits.
     */
    private double weight;
    private float bmi;
    private float bone_mass;
    private float fat_ratio;
    private float muscle;
    private float moisture;
    private float metabolism;
    private int fat_scale;
    /**
     * Unlike the other fields, this name is camelCase, so its key in toString's JSON is
     * operationType and not a snake_case form.
     */
    private int operationType;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
    }

    public float getBone_mass() {
        return bone_mass;
    }

    public void setBone_mass(float bone_mass) {
        this.bone_mass = bone_mass;
    }

    public float getFat_ratio() {
        return fat_ratio;
    }

    public void setFat_ratio(float fat_ratio) {
        this.fat_ratio = fat_ratio;
    }

    public float getMuscle() {
        return muscle;
    }

    public void setMuscle(float muscle) {
        this.muscle = muscle;
    }

    public float getMoisture() {
        return moisture;
    }

    public void setMoisture(float moisture) {
        this.moisture = moisture;
    }

    public float getMetabolism() {
        return metabolism;
    }

    public void setMetabolism(float metabolism) {
        this.metabolism = metabolism;
    }

    public int getFat_scale() {
        return fat_scale;
    }

    public void setFat_scale(int fat_scale) {
        this.fat_scale = fat_scale;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }
}
