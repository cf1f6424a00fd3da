// Stand-in for xUtils 3 under its obfuscated name org.c.f.c_2 (= org.xutils.http.HttpMethod);
// hands on to the served org.xutils:xutils 3.8.5.
package org.c.f;

import org.xutils.http.HttpMethod;

public enum c_2 {
    GET(HttpMethod.GET), POST(HttpMethod.POST), PUT(HttpMethod.PUT), DELETE(HttpMethod.DELETE);

    public final HttpMethod method;

    c_2(HttpMethod method) {
        this.method = method;
    }
}
