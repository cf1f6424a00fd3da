package com.cysavia.band.util;

import com.cysavia.band.bean.HealthRecord;

import java.util.Comparator;

public class DescendingScoreComparator implements Comparator {

	@Override
	public int compare(Object Health1, Object Health2) {
		return compareScores((HealthRecord) Health1, (HealthRecord) Health2);
	}

	/**
	 * Higher score sorts first. A null record or equal scores count as equal.
	 */
	public int compareScores(HealthRecord d1, HealthRecord d2) {
		if (d1 == null || d2 == null) {
			return 0;
		} else if (d1.getScore() < d2.getScore()) {
			return 1;
		} else {
			return d1.getScore() > d2.getScore() ? -1 : 0;
		}
	}
}
