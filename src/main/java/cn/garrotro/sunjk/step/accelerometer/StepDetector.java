/*
 * Turns accelerometer samples into step events. Each sample's three axes become one magnitude, and
 * peaks and valleys are tracked in that signal. A peak counts as a step when it comes at least
 * minStepInterval ms after the last accepted one and rises above the preceding valley by at least
 * stepThreshold, which adapts to recent swings. setListener must be called before samples arrive,
 * because onMagnitude calls the listener without a null check.
 */
package cn.garrotro.sunjk.step.accelerometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 根据合加速度的波峰波谷检测步伐
 */

public class StepDetector implements SensorEventListener {

    float[] axisValues = new float[3];
    final int windowSize = 4;
    /**
     * Holds the last four peak-to-valley swings; windowCount counts the fills until the window is
     * full.
     */
    float[] window = new float[windowSize];
    int windowCount = 0;
    boolean aboveThreshold = false;
    int aboveCount = 0;
    int lastAboveCount = 0;
    boolean wasAbove = false;
    float peakValue = 0;
    float valleyValue = 0;
    long lastStepTime = 0;
    long previousStepTime = 0;
    long currentTime = 0;
    float magnitude = 0;
    float lastMagnitude = 0;
    final float baseThreshold = (float) 1.3;
    /**
     * Starts at 2.0, and once the window is full it becomes 1.3, 2.0, 2.3, 3.3 or 4.3.
     */
    float stepThreshold = (float) 2.0;
    /**
     * In milliseconds, allowing at most four steps per second.
     */
    int minStepInterval = 250;
    private StepListener listener;
    @Override
    public void onSensorChanged(SensorEvent event) {
        for (int i = 0; i < 3; i++) {
            axisValues[i] = event.values[i];
        }
//        sqrt(x² + y² + z²)　算出合加速度
        magnitude = (float) Math
                .sqrt(axisValues[0] * axisValues[0] + axisValues[1] * axisValues[1] + axisValues[2] * axisValues[2]);
        onMagnitude(magnitude);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void setListener(StepListener listener){
        this.listener = listener;
    }

    public void onMagnitude(float newMagnitude){
        // The first sample only seeds lastMagnitude, and a magnitude of exactly 0 keeps seeding.
        if (lastMagnitude == 0){
            lastMagnitude = newMagnitude;
            return ;
        }
        if (isPeak(newMagnitude, lastMagnitude)){
            previousStepTime = lastStepTime;
            currentTime = System.currentTimeMillis();
            if (currentTime - previousStepTime >= minStepInterval && (peakValue - valleyValue) >= stepThreshold){
                lastStepTime = currentTime;
                listener.onStep();
            }
            // Both checks compare against previousStepTime, so one peak can count a step and also
            // update the threshold; a swing from 1.3 up to but not including stepThreshold, such
            // as 1.5 against 2.0, updates the threshold and lastStepTime without a step.
            if (currentTime - previousStepTime >= minStepInterval && (peakValue - valleyValue) >= baseThreshold){
                lastStepTime = currentTime;
                stepThreshold = updateThreshold(peakValue - valleyValue);
            }
        }
        lastMagnitude = newMagnitude;
    }

    /**
     * detect peaks and valleys
     *
     * @param newMagnitude
     * @param lastMagnitude
     */
    public boolean isPeak(float newMagnitude, float lastMagnitude){
        wasAbove = aboveThreshold;
        if (newMagnitude >= lastMagnitude){
            aboveThreshold = true;
            aboveCount ++;
        }else {
            lastAboveCount = aboveCount;
            aboveCount = 0;
            aboveThreshold = false;
        }
        // A peak is a fall right after a rise of at least 2 samples, or after a top sample of 20
        // or more; the first rise after a fall records the previous sample as the valley.
        if (!aboveThreshold && wasAbove && (lastAboveCount >= 2 || lastMagnitude >= 20)){
            peakValue = lastMagnitude;
            return true;
        }else if (!wasAbove && aboveThreshold){
            valleyValue = lastMagnitude;
        }
        return false;

    }

    /**
     * Storage peak and valley diff, update step threshold and compute threshold
     *
     * @param diffPeakAndValley
     * @return
     */
    public float updateThreshold(float diffPeakAndValley){
        float threshold = stepThreshold;
        // The first four swings only fill the window and keep the current threshold; after that,
        // the threshold comes from the window before the new swing is shifted in.
        if (windowCount < windowSize){
            window[windowCount] = diffPeakAndValley;
            windowCount ++;
        }else {
            threshold = computeThreshold(window, windowSize);
            for (int i = 1; i < windowSize; i++){
                window[i - 1] = window[i];
            }
            window[windowSize - 1] = diffPeakAndValley;
        }
        return threshold;
    }

    /**
     * update step threshold
     *
     * @param window
     * @param size
     * @return
     */
    public float computeThreshold(float[] window, int size){
        float average = 0;
        float threshold = (float) 1.3;
        float sum = 0;
        for (int i = 0; i < size; i++){
            sum += window[i];
        }
        average = sum / windowSize;
        // For example, a window of 5, 6, 4 and 5 averages 5.0 and gives 2.3.
        if (average >= 8.0){
            threshold = (float) 4.3;
        }else if (average >= 7.0 && average < 8.0){
            threshold = (float) 3.3;
        }else if (average >= 4.0 && average < 7.0){
            threshold = (float) 2.3;
        }else if (average >= 3.0 && average < 4.0){
            threshold = (float) 2.0;
        }else {
            threshold = (float) 1.3;
        }
        return threshold;
    }


}
