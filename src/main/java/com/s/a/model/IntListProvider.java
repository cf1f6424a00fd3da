/*
 * Implements IntListSource by building a new mutable list that holds only VALUE_FOUR.
 */
package com.s.a.model;

import java.util.ArrayList;
import java.util.List;

public class IntListProvider implements IntListSource {

	@Override
	public List<Integer> getInts() {
		List<Integer> ints = new ArrayList<Integer>();
		ints.add(VALUE_FOUR);
		return ints;
	}

}
