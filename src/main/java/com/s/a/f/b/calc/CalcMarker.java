/*
 * Empty package-private interface with no members, visible only within the calc package.
 */
package com.s.a.f.b.calc;

interface CalcMarker {
}
