// Stand-in for commons-lang3 RandomUtils under its obfuscated name: nextInt(start, end) on the served commons-lang 2.6.
package org.apache.commons.c;

import org.apache.commons.lang.math.RandomUtils;

public final class t {
    private t() {
    }

    public static int a(int startInclusive, int endExclusive) {
        return startInclusive == endExclusive ? startInclusive
                : startInclusive + RandomUtils.nextInt(endExclusive - startInclusive);
    }
}
