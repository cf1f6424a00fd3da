/*
 * Holds int constants from 2 to 7 for implementers, plus the contract to supply a list of
 * integers.
 */
package com.s.a.model;

import java.util.List;

public interface IntListSource {
	static final int VALUE_TWO = 2;
	static final int VALUE_FOUR = 4;
	static final int VALUE_FIVE = 5;
	static final int VALUE_SIX = 6;
	static final int VALUE_SEVEN = 7;
	public List<Integer> getInts();
}
