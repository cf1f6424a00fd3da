/*
 * Request envelope with the same timestamp, method and AuthHeader fields as ApiRequest but
 * carrying a single Item instead of AppInfo. The timestamp is a string, while the nested header
 * keeps its own numeric timestamp.
 */
package com.k.a.core.model;

import java.io.Serializable;

public class Envelope implements Serializable {
    private String timestamp;
    private String method;
    private Item item;
    private AuthHeader header;

    public AuthHeader getHeader() {
        return header;
    }

    public void setHeader(AuthHeader header) {
        this.header = header;
    }

    public void setMethod(String method) {

        this.method = method;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMethod() {

        return method;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public String getTimestamp() {

        return timestamp;
    }
}
