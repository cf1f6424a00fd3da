/*
 * Declares an empty package-private interface with no members.
 */
package com.s.a.a.d.b.command;

interface Marker {
}
