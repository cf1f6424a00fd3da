/*
 * Mutable activity totals; steps and calories are ints and distance is a double, so unlike
 * SportBean only the distance keeps fractions.
 */
package com.cysavia.band.bean;

public class SportData {

	private int steps;
	private int calories;
	private double distance;

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

}
