/*
 * Receives the payload bytes of a command's matched response.
 */
package com.meldavex.ble.command;

public interface PayloadHandler {
    void onPayload(byte[] payload);
}
