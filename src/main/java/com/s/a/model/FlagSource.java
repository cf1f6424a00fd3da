/*
 * Sets the contract for objects that report whether something is active.
 */
package com.s.a.model;

public interface FlagSource {
	boolean isActive();
}
