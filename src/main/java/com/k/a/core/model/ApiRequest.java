/*
 * Body of the checkAppkey registration request built in ApiManager.registerApp and serialized with
 * Gson, whose default field naming makes timestamp, appInfo, method and header the JSON keys;
 * unset fields are left out of the output.
 */
package com.k.a.core.model;

import java.io.Serializable;

public class ApiRequest implements Serializable {
    private String timestamp;
    private AppInfo appInfo;

    private String method;

    private AuthHeader header;

    public AuthHeader getHeader() {
        return header;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setHeader(AuthHeader header) {
        this.header = header;
    }

    public String getMethod() {

        return method;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
