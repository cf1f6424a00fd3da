/*
 * Marks one segment by inclusive start and end indexes into the raw samples.
 */
package com.s.a.f.b.sleep.model;

public class SleepIndex {
	public int startIndex;
	public int endIndex;
	public String status;

	@Override
	public String toString() {
		return "SleepIndex [startIndex=" + this.startIndex + ", endIndex="
				+ this.endIndex + ", sleepStatus=" + this.status + "]";
	}
}
