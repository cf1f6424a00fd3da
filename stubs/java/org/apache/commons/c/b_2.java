// Stand-in for commons-lang ArrayUtils under its obfuscated name: hands on to the served commons-lang 2.6.
package org.apache.commons.c;

import org.apache.commons.lang.ArrayUtils;

public final class b_2 {
    private b_2() {
    }

    public static byte[] a(byte[] array) {
        return ArrayUtils.clone(array);
    }

    public static byte[] a(byte[] array, int start, int end) {
        return ArrayUtils.subarray(array, start, end);
    }

    public static int a(byte[] array, byte value) {
        return ArrayUtils.indexOf(array, value);
    }

    public static byte[] b(byte[] a, byte[] b) {
        return ArrayUtils.addAll(a, b);
    }

    public static void c(byte[] array) {
        ArrayUtils.reverse(array);
    }

    public static byte[] d(byte[] array, byte value) {
        return ArrayUtils.add(array, value);
    }

    public static boolean e(byte[] array) {
        return ArrayUtils.isEmpty(array);
    }

    public static boolean f(byte[] array) {
        return !ArrayUtils.isEmpty(array);
    }
}
