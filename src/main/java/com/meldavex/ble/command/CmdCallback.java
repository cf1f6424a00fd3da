/*
 * Receives a command's result; null marks timeout, failure or error reply.
 */
package com.meldavex.ble.command;

public interface CmdCallback {
    void onResult(CmdResponse resp);
}
