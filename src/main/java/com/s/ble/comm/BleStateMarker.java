package com.s.ble.comm;

/**
 * Package-private marker interface with no members.
 */
interface BleStateMarker {
}
