/*
 * Four int thresholds held side by side; the class does not require them to be in ascending order
 * or check any range.
 */
package com.cysavia.band.bean;

public class ReadingLimits {

	/**
	 * All four limits default to 0 until set, so an unset object holds four equal limits.
	 */
	private int firstLimit;
	private int secondLimit;
	private int thirdLimit;
	private int fourthLimit;

	public int getFirstLimit() {
		return firstLimit;
	}

	public void setFirstLimit(int firstLimit) {
		this.firstLimit = firstLimit;
	}

	public int getSecondLimit() {
		return secondLimit;
	}

	public void setSecondLimit(int secondLimit) {
		this.secondLimit = secondLimit;
	}

	public int getThirdLimit() {
		return thirdLimit;
	}

	public void setThirdLimit(int thirdLimit) {
		this.thirdLimit = thirdLimit;
	}

	public int getFourthLimit() {
		return fourthLimit;
	}

	public void setFourthLimit(int fourthLimit) {
		this.fourthLimit = fourthLimit;
	}

}
