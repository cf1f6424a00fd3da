/*
 * Declares an empty package-private interface with no members.
 */
package com.s.device.convert;

interface DeviceInfo2 {}
