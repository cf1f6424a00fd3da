/*
 * Orders FirmwareInfo objects by rank, lowest first, by subtracting ranks; compare casts both
 * arguments, so any other type throws ClassCastException.
 */
package com.cysavia.band.util;

import com.cysavia.band.bean.FirmwareInfo;

import java.util.Comparator;

public class AscendingRankComparator implements Comparator {

	@Override
	public int compare(Object Departments1, Object Departments2) {
		return compareRank((FirmwareInfo) Departments1, (FirmwareInfo) Departments2);
	}

	public int compareRank(FirmwareInfo d1, FirmwareInfo d2) {
		return d1.getRank() - d2.getRank();
	}
}
