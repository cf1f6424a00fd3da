/*
 * Implements FlagSource so that isActive reports true on every call.
 */
package com.s.a.model;

public class AlwaysTrueFlag implements FlagSource  {

	@Override
	public boolean isActive() {
		return true;
	}

}
