/*
 * Receives the new running total of counted steps.
 */
package cn.garrotro.sunjk.step.accelerometer;

/**
 * 步数更新回调
 */

public interface StepCountCallback {

    void onStepCount(int totalStepCount);
}
