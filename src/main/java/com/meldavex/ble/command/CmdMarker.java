/*
 * Empty package-private interface with no members.
 */
package com.meldavex.ble.command;

interface CmdMarker {
}
