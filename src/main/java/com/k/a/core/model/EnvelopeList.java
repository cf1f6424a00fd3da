/*
 * Same envelope shape as Envelope, but carrying many Items instead of one. setItems stores the
 * caller's list reference directly and getItems returns that same reference, so changes made to
 * the list afterwards show through.
 */
package com.k.a.core.model;

import java.io.Serializable;
import java.util.List;

public class EnvelopeList implements Serializable {
    private String timestamp;
    private String method;
    private List<Item> items;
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

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getMethod() {

        return method;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public List<Item> getItems() {
        return items;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
