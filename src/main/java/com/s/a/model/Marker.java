package com.s.a.model;

/**
 * Marker interface.
 */
interface Marker {
}
