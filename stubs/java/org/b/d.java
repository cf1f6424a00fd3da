// Stand-in for the slf4j LoggerFactory under its obfuscated name (not served here): makes org.b.c_2 loggers.
package org.b;

public final class d {
    private d() {
    }

    public static c_2 a(String name) {
        return new c_2(name);
    }
}
