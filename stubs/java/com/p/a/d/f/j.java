// Stand-in for XStream's io.xml.CompactWriter under its obfuscated name: the served CompactWriter.
package com.p.a.d.f;

import com.thoughtworks.xstream.io.xml.CompactWriter;
import java.io.Writer;

public class j extends CompactWriter {
    public j(Writer writer) {
        super(writer);
    }
}
