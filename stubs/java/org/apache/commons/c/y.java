// Stand-in for commons-lang StringUtils under its obfuscated name: hands on to the served commons-lang 2.6.
package org.apache.commons.c;

import org.apache.commons.lang.StringUtils;

public final class y {
    private y() {
    }

    private static String s(CharSequence cs) {
        return cs == null ? null : cs.toString();
    }

    public static boolean a(CharSequence cs) {
        return StringUtils.isEmpty(s(cs));
    }

    public static boolean a(CharSequence a, CharSequence b) {
        return StringUtils.equals(s(a), s(b));
    }

    public static String a(String str, int start, int end) {
        return StringUtils.substring(str, start, end);
    }

    public static boolean b(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    public static boolean c(CharSequence cs) {
        return StringUtils.isBlank(s(cs));
    }

    public static int c(String str, String search) {
        return StringUtils.indexOf(str, search);
    }

    public static boolean d(CharSequence cs) {
        return StringUtils.isNotBlank(s(cs));
    }

    public static int d(String str, String search) {
        return StringUtils.indexOf(str, search);
    }

    public static int e(String str, String search) {
        return StringUtils.lastIndexOf(str, search);
    }

    public static boolean g(CharSequence str, CharSequence prefix) {
        return StringUtils.startsWith(s(str), s(prefix));
    }

    public static boolean l(CharSequence cs) {
        return StringUtils.isNumeric(s(cs));
    }

    public static String o(String str) {
        return StringUtils.trim(str);
    }
}
