package com.s.a.a.errors;

/**
 * marker for internal use
 */
interface BleMarker {}
