/*
 * Holds one calculation's results: total distance and calories, plus separate run and walk
 * figures. ExerciseCalculatorImpl fills it, and it sets the split fields only for major 1 entries.
 */
package com.s.a.f.b.calc.model;

public class ExerciseResult {
    /**
     * Total distance in the units stepsToDistance produces, already rounded to one decimal place
     * by the calculator.
     */
    private float distance;
    /**
     * Whole calories, truncated from the float formula rather than rounded.
     */
    private int calories;

    /**
     * The split fields are left at zero unless a RunCalculator produced the result.
     */
    private float runDistance;
    private int runCalories;
    private float walkDistance;
    private int walkCalories;


    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public int getCalories() {
        return calories;
    }

    public void setRunDistance(float runDistance) {
        this.runDistance = runDistance;
    }

    public void setRunCalories(int runCalories) {
        this.runCalories = runCalories;
    }

    public float getRunDistance() {
        return runDistance;
    }

    public void setWalkDistance(float walkDistance) {
        this.walkDistance = walkDistance;
    }

    public void setWalkCalories(int walkCalories) {
        this.walkCalories = walkCalories;
    }

    public int getRunCalories() {
        return runCalories;
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    public int getWalkCalories() {
        return walkCalories;
    }
}
