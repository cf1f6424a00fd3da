/*
 * Five-string record (id, title, content, url and remark) carried singly by Envelope and as a list
 * by EnvelopeList. Every field is an unchecked string that stays null until set, so serialized
 * output omits any field that was never filled.
 */
package com.k.a.core.model;

import java.io.Serializable;

public class Item implements Serializable {
    private String id;
    private String title;
    private String content;
    private String url;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
