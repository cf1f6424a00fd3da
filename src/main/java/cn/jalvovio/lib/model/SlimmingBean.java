/*
 * Body composition reading: float ratios and masses, an int fat scale, a double weight and an int
 * operation type.
 */
package cn.jalvovio.lib.model;

/**
 * 功能：体脂数据
 */
public interface SlimmingBean extends DataBean {
    float getBmi();

    float getBone_mass();

    float getFat_ratio();

    float getMetabolism();

    float getMuscle();

    float getMoisture();

    int getFat_scale();

    double getWeight();

    int getOperationType();
}
