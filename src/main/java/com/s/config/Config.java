/*
 * Holds a single compile-time debug flag, which is set to true.
 */
package com.s.config;

public final class Config {
	public static final boolean DEBUG = true;
}
