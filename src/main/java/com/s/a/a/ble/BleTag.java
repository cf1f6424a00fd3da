package com.s.a.a.ble;

/**
 * marker for internal use
 */
interface BleTag {}
