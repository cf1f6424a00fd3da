// Stand-in for the YC pedometer watch SDK (com.yc.pedometer, vendor SDK, not served): one day's step totals with run and walk parts.
package com.yc.pedometer.a;

public class k extends j {
    private final int runSteps, runKcal, runTime, walkSteps, walkKcal, walkTime;
    private final float runKm, walkKm;

    public k(String date, int steps, int kcal, float km, int runSteps, int runKcal, float runKm, int runTime,
             int walkSteps, int walkKcal, float walkKm, int walkTime) {
        super(date, steps, kcal, km);
        this.runSteps = runSteps;
        this.runKcal = runKcal;
        this.runKm = runKm;
        this.runTime = runTime;
        this.walkSteps = walkSteps;
        this.walkKcal = walkKcal;
        this.walkKm = walkKm;
        this.walkTime = walkTime;
    }

    public int e() { return runSteps; }

    public int f() { return runKcal; }

    public float g() { return runKm; }

    public int h() { return runTime; }

    public int i() { return walkSteps; }

    public int j() { return walkKcal; }

    public float k() { return walkKm; }

    public int l() { return walkTime; }
}
