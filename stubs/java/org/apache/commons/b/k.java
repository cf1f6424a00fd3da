// Stand-in for commons-io FileUtils under its obfuscated name (commons-io not served): reads with java.nio.
package org.apache.commons.b;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

public final class k {
    private k() {
    }

    public static String r(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
    }
}
