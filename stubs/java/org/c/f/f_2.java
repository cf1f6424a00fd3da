// Stand-in for xUtils 3 under its obfuscated name org.c.f.f_2 (= org.xutils.http.RequestParams);
// the served org.xutils:xutils 3.8.5 RequestParams with the obfuscated member names.
package org.c.f;

import org.xutils.http.RequestParams;

import java.io.File;

public class f_2 extends RequestParams {

    public f_2(String uri) {
        super(uri);
    }

    /** addBodyParameter */
    public void d(String name, String value) {
        addBodyParameter(name, value);
    }

    /** addHeader */
    public void b(String name, String value) {
        addHeader(name, value);
    }

    /** setMultipart */
    public void a(boolean multipart) {
        setMultipart(multipart);
    }

    /** addBodyParameter (file part) */
    public void a(String name, File file) {
        addBodyParameter(name, file);
    }

    /** setAsJsonContent */
    public void b(boolean asJsonContent) {
        setAsJsonContent(asJsonContent);
    }

    /** setBodyContent */
    public void b(String bodyContent) {
        setBodyContent(bodyContent);
    }

    /** setSaveFilePath */
    public void h(String saveFilePath) {
        setSaveFilePath(saveFilePath);
    }
}
