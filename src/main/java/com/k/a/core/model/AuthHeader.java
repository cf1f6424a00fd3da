/*
 * Authentication block carrying the manifest app key, the MD5 hex sign and a seconds timestamp.
 * Timestamp is a primitive long, so it serializes as a number and is 0 when never set, unlike the
 * string timestamps of the request classes.
 */
package com.k.a.core.model;

import java.io.Serializable;

public class AuthHeader implements Serializable {

    private long timestamp;
    private String key;

    private String sign;

    public String getKey() {
        return key;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSign() {

        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTimestamp() {

        return timestamp;
    }
}
