/*
 * Empty package-private marker interface; it declares no members to implement.
 */
package com.s.ble.callback;

interface CommandMarker {
}
