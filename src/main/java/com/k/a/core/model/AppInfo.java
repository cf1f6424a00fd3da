/*
 * Package name and platform pair nested as appInfo in ApiRequest; registerApp fills them with the
 * app's own package and the literal android.
 */
package com.k.a.core.model;

import java.io.Serializable;

public class AppInfo implements Serializable {
    private String packageName;
    private String platform;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
