// Stand-in for the slf4j Logger under its obfuscated name (not served here): formats "{}" placeholders
// and hands on to android.util.Log (a = trace, b = debug, c = info, d = warn, e = error).
package org.b;

import android.util.Log;

public class c_2 {
    private final String tag;

    c_2(String name) {
        String n = name == null ? "" : name;
        tag = n.length() > 23 ? n.substring(0, 23) : n;
    }

    public void a(String msg, Object... args) {
        log(Log.VERBOSE, msg, args);
    }

    public void b(String msg, Object... args) {
        log(Log.DEBUG, msg, args);
    }

    public void c(String msg, Object... args) {
        log(Log.INFO, msg, args);
    }

    public void d(String msg, Object... args) {
        log(Log.WARN, msg, args);
    }

    public void e(String msg, Object... args) {
        log(Log.ERROR, msg, args);
    }

    private void log(int level, String msg, Object[] args) {
        Throwable t = null;
        int n = args == null ? 0 : args.length;
        if (n > 0 && args[n - 1] instanceof Throwable) {
            t = (Throwable) args[n - 1];
        }
        StringBuilder sb = new StringBuilder();
        String m = String.valueOf(msg);
        int from = 0;
        int i = 0;
        int at;
        while ((at = m.indexOf("{}", from)) >= 0 && i < n) {
            sb.append(m, from, at).append(args[i++]);
            from = at + 2;
        }
        sb.append(m.substring(from));
        if (t != null) {
            sb.append('\n').append(Log.getStackTraceString(t));
        }
        Log.println(level, tag, sb.toString());
    }
}
