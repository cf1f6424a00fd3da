/*
 * Extends ApduResponse with an int value that reads zero until set.
 */
package com.s.lib.api.service.apdu.model;

public class ApduIntResponse extends ApduResponse {

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
