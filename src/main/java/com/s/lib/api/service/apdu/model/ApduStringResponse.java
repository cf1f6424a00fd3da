/*
 * Extends ApduResponse with a text payload that is null until setText is called.
 */
package com.s.lib.api.service.apdu.model;

public class ApduStringResponse extends ApduResponse {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
