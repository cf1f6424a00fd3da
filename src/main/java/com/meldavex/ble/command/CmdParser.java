/*
 * Turns one raw received frame into a response, or null.
 */
package com.meldavex.ble.command;

public interface CmdParser {
    CmdResponse parse(byte[] sr);
}
