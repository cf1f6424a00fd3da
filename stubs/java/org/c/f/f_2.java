// Stand-in for xUtils 3's org.xutils.http.RequestParams under its obfuscated name (org.c.f.f_2): the served
// RequestParams with the obfuscated member names handed on to the real ones.
package org.c.f;

import java.io.File;

import org.xutils.http.RequestParams;

public class f_2 extends RequestParams {

    public f_2(String uri) {
        super(uri);
    }

    public void d(String name, String value) {
        addBodyParameter(name, value);
    }

    public void b(String name, String value) {
        addHeader(name, value);
    }

    public void a(boolean multipart) {
        setMultipart(multipart);
    }

    public void a(String name, File file) {
        addBodyParameter(name, file);
    }

    public void b(boolean asJsonContent) {
        setAsJsonContent(asJsonContent);
    }

    public void b(String content) {
        setBodyContent(content);
    }

    public void h(String saveFilePath) {
        setSaveFilePath(saveFilePath);
    }
}
