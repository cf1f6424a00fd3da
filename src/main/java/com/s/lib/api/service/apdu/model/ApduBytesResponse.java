/*
 * Extends ApduResponse with a raw byte array payload, kept as the given array.
 */
package com.s.lib.api.service.apdu.model;

public class ApduBytesResponse extends ApduResponse {

    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
