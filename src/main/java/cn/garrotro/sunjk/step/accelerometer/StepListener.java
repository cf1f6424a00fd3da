package cn.garrotro.sunjk.step.accelerometer;

/**
 * Step Listener Interface
 */

public interface StepListener {

    /**
     * Called by StepDetector once for each accepted step.
     */
    void onStep();
}
