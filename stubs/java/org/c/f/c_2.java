// Stand-in for xUtils 3's org.xutils.http.HttpMethod under its obfuscated name (org.c.f.c_2).
package org.c.f;

import org.xutils.http.HttpMethod;

public enum c_2 {
    GET, POST;

    public HttpMethod real() {
        return HttpMethod.valueOf(name());
    }
}
