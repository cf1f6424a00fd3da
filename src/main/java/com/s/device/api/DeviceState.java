/*
 * Declares an empty package-private interface with no members.
 */
package com.s.device.api;

interface DeviceState {}
