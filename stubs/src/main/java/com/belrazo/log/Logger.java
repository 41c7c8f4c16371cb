// Stand-in for the maker's logging facade (com.belrazo.log.Logger): "{}" placeholders, written to android.util.Log.
// A Throwable passed as the last argument is logged with its stack trace.
package com.belrazo.log;

public class Logger {
    private final String tag;

    Logger(String tag) {
        this.tag = tag;
    }

    public void trace(String fmt, Object... args) {
        log(android.util.Log.VERBOSE, fmt, args);
    }

    public void debug(String fmt, Object... args) {
        log(android.util.Log.DEBUG, fmt, args);
    }

    public void info(String fmt, Object... args) {
        log(android.util.Log.INFO, fmt, args);
    }

    public void warn(String fmt, Object... args) {
        log(android.util.Log.WARN, fmt, args);
    }

    public void error(String fmt, Object... args) {
        log(android.util.Log.ERROR, fmt, args);
    }

    private void log(int priority, String fmt, Object... args) {
        StringBuilder sb = new StringBuilder();
        int argIndex = 0;
        int from = 0;
        String f = String.valueOf(fmt);
        int at;
        while ((at = f.indexOf("{}", from)) >= 0 && args != null && argIndex < args.length) {
            sb.append(f, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        sb.append(f.substring(from));
        Throwable t = null;
        if (args != null && args.length > argIndex && args[args.length - 1] instanceof Throwable) {
            t = (Throwable) args[args.length - 1];
        }
        String msg = sb.toString();
        if (t != null) {
            msg = msg + '\n' + android.util.Log.getStackTraceString(t);
        }
        android.util.Log.println(priority, tag, msg);
    }
}
