/*
 * Holds one compile-time boolean constant, set to true.
 */
package com.config.flags;

public final class FeatureFlags {
    public static final boolean enabled = true;
}
