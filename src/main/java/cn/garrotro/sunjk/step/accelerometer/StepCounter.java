/*
 * Counts steps from its own StepDetector, which it creates and registers itself with, and pushes
 * the running total to a StepCountListener. A run of steps is credited only once ten of them
 * arrive with no gap longer than three seconds.
 */
package cn.garrotro.sunjk.step.accelerometer;

/**
 * 计步器
 */

public class StepCounter implements StepListener {

    /**
     * stepCount is the length of the current run, capped at 10; stepTotal is the cumulative count
     * sent to the listener.
     */
    private int stepCount = 0;
    private int stepTotal = 0;
    private long previousTime = 0;
    private long currentTime = 0;

    private StepDetector detector;
    private StepCountListener listener;

    public StepCounter(){
        detector = new StepDetector();
        detector.setListener(this);
    }

    public StepDetector getDetector(){
        return detector;
    }

    /**
     * 计时和检步，连续10步后通知步数
     */
    @Override
    public void onStep() {
        previousTime = currentTime;
        currentTime = System.currentTimeMillis();
        // Steps 1 to 9 of a run only raise stepCount, the 10th adds all 10 to stepTotal at once,
        // and each later step adds 1 and notifies.
        if (currentTime - previousTime <= 3000){
            if (stepCount < 9){ //连续10步以内
                stepCount ++;
            }else if (stepCount == 9){ //刚好连续10步，步数一次性加入
                stepCount ++;
                stepTotal += stepCount;
                notifyListener();
            }else { //连续10步以上
                stepTotal ++;
                notifyListener();
            }
        }else { //计时超过3秒，重新计步
            // A gap over 3000 ms, or the first step after reset when currentTime is 0, starts a
            // new run at 1; the broken run's uncredited steps are dropped.
            stepCount = 1;
        }
    }


    public void setListener(StepCountListener countListener){
        listener = countListener;
    }

    /**
     * 返回步数
     */
    public void notifyListener(){
        if (listener != null){
            listener.onStepCount(stepTotal);
        }
    }

    /**
     * Sets the total to origin and zeroes the timers so the next step starts a new run; the
     * listener gets the new total at once.
     */
    public void reset(int origin){
        stepTotal = origin;
        stepCount = 0;
        previousTime = 0;
        currentTime = 0;
        notifyListener();
    }

}
