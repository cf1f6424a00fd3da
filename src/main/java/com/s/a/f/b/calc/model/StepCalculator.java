/*
 * Turns a step count, height and weight into distance and calories. The caller sets steps, calls
 * compute, then reads getDistance and getCalories. The static calcDistance, calcCalories and
 * calcMinutes do the same kind of math without an instance. Distance comes from a height-based
 * stride passed through stepsToDistance, which counts 1.5 strides per step and scales the result
 * down to one decimal place. Calories are linear in weight and distance. Subclasses reuse
 * toDistance, toCalories and getStepLength to apply their own strides.
 */
package com.s.a.f.b.calc.model;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 根据步数,身高，体重计算距离,卡路里，需要调用compute方法。
 */
public class StepCalculator {
    /**
     * Together with BASE_STRIDE_RATIO this yields the blended stride s*1.5*(1-0.8) + s*0.8, which
     * is 1.1 times s.
     */
    protected static final float STRIDE_RATIO = 1.5f;
    protected static final float BASE_STRIDE_RATIO = 0.8f;
    /**
     * Together with HEIGHT_SCALE this gives a step length of height*0.1*2.8, that is 0.28 per unit
     * of height.
     */
    protected static final float HEIGHT_STRIDE_FACTOR = 2.8f;
    protected static final float CALORIE_COEFFICIENT = 0.75f;
    protected static final float WALK_MET = 9.0f;
    protected static final float RUN_MET = 6.0f;
    protected static final float HEIGHT_SCALE = 0.1F;
    private static final Logger LOGGER = LoggerFactory
            .getLogger(StepCalculator.class.getSimpleName());
    public static final int INVALID_VALUE = -1000;
    private int steps;
    private float distance;
    private int calories;
    private Date date;
    /**
     * Only changed through setValid; compute never reads or sets it.
     */
    private boolean valid;
    private int extraSteps;

    protected int height;
    protected int weight;

    public StepCalculator(int height, int weight) {
        this.height = height;
        this.weight = weight;
    }

    /**
     * Example: height 170 and 1000 steps give a stride of 47.6, blended to 52.36; 1500*52.36 =
     * 78540, which scales to 7.854, rounds to 8, and gives 0.8.
     */
    public static float calcDistance(int height, int steps) {
        float stride = calcStepLength(height);
        stride = stride * STRIDE_RATIO * (1 - BASE_STRIDE_RATIO)
                + stride * BASE_STRIDE_RATIO;
        return stepsToDistance(stride, steps);
    }

    private static String formatDateTime(Date date, String pattern) {
        return org.apache.commons.lang3.time.DateFormatUtils.format(date, pattern);
    }

    /**
     * Linear in both arguments; weight 60 and distance 0.8 give 60*0.8*1.036*0.75 = 37.296.
     */
    public static float calcCalories(float distance, int weight) {
        float stepsPerMeters = 1.036f;
        return weight * distance * stepsPerMeters * CALORIE_COEFFICIENT;
    }

    /**
     * Because steps/2 is integer division, an even count gives 1.5 strides per step, and an odd
     * count gives one stride for the leftover step: 4 steps give 6 strides, 5 steps give 7.
     */
    private static float stepsToDistance(float stride, int steps) {
        float distance = 0;
        if (steps % 2 == 0) {
            distance = (steps / 2 * 3) * stride;
        } else {
            distance = (steps / 2 * 3 + 1) * stride;
        }
        // Dividing by 100000, multiplying by 10 and rounding keeps one decimal place; for example,
        // 78540 becomes 7.854, then 8, then 0.8.
        int distanceInt = Math.round(distance / 100000 * 10);
        distance = distanceInt / 10.0f;
        LOGGER.debug("distance is :{}", distance);
        return distance;
    }

    /**
     * The result is truncated, so a distance of 1.0 gives 1/6.6*60 = 9.09 and returns 9.
     */
    public static int calcMinutes(float distance) {
        return (int) (distance / 6.6000004F * 60);
    }

    private static float calcStepLength(int height) {
        return height * HEIGHT_SCALE * HEIGHT_STRIDE_FACTOR;
    }

    /**
     * Protected hook that lets subclasses pass their own stride, such as the 1.5 run stride in
     * RunCalculator.
     */
    protected float toDistance(float stepLength, int steps) {

        return stepsToDistance(stepLength, steps);
    }

    public int getSteps() {
        return steps;
    }

    /**
     * Formats through commons-lang3 DateFormatUtils with the given pattern, so setDate must have
     * been called first.
     */
    public String formatDate(String pattern) {
        return formatDateTime(this.date, pattern);
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    protected float toCalories(float distance)
    {
        return calcCalories(distance, this.weight);
    }

    public Date getDate() {
        return date;
    }

    public void setExtraSteps(int extraSteps) {
        this.extraSteps = extraSteps;
    }

    public int getExtraSteps() {
        return extraSteps;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public float getDistance() {
        return distance;
    }

    public int getCalories() {
        return calories;
    }

    protected float getStepLength() {
        return calcStepLength(this.height);
    }

    /**
     * If both height and weight are zero, it returns early with zeros. Otherwise a zero height
     * zeroes the distance, and because calories come from the distance, the calories are also
     * zero.
     */
    public void compute()
    {
        if ((this.weight == 0) && (this.height == 0))
        {
            this.distance = 0.0F;
            this.calories = 0;
            return;
        }
        if (this.height == 0)
        {
            this.distance = 0.0F;
        }
        else
        {
            float stepLen = getStepLength();
            LOGGER.debug("stepLen:{}", stepLen);
            // This is the same 1.1 blend as calcDistance, since 0.19999999F is the float result of
            // 1-0.8; for height 170, 47.6 becomes 52.36.
            this.distance = toDistance(stepLen * 1.5F * 0.19999999F + stepLen * 0.8F, this.steps);
        }
        if (this.weight == 0)
        {
            this.calories = 0;
        }
        else
        {
            // Calories are taken from the already-rounded distance, and the cast truncates them.
            this.calories = ((int)toCalories(this.distance));
        }
    }

    public boolean isValid()
    {
        return this.valid;
    }
}
