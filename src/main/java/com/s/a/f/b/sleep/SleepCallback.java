/*
 * Declares no methods and is visible only within this package.
 */
package com.s.a.f.b.sleep;

interface SleepCallback {
}
