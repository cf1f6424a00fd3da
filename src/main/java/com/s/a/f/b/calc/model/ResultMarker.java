/*
 * Empty package-private interface with no members, visible only within the model package.
 */
package com.s.a.f.b.calc.model;

interface ResultMarker {
}
