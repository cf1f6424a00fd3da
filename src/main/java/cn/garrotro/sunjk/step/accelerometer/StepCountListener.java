/*
 * Receives the cumulative step total that StepCounter reports from notifyListener.
 */
package cn.garrotro.sunjk.step.accelerometer;

public interface StepCountListener {
    void onStepCount(int stepCount);
}
