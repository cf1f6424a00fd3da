/*
 * Holds the command type byte 0x1E that every command and response in this package returns from
 * getCmdType.
 */
package com.s.a.a.d.b.b.command;

interface CommandMarker {

    byte CMD_TYPE = 0x1E;
}
