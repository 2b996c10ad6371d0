package galnofen.android.impl.util;

import android.util.Log;

/**
 * The SDK's log: android.util.Log under the tag "Galnofen" (or the given one) with the class name
 * in front. A message is a String.format pattern; a Throwable given last is logged with it.
 */
public class Logger {

    private final String tag;
    private final String prefix;

    public Logger(Class<?> cls) {
        this(cls, "Galnofen");
    }

    public Logger(Class<?> cls, String tag) {
        this.tag = tag;
        this.prefix = cls.getSimpleName() + ": ";
    }

    public static Logger getLogger(Class<?> cls) {
        return new Logger(cls);
    }

    public static Logger getLogger(Class<?> cls, String tag) {
        return new Logger(cls, tag);
    }

    public void d(String msg, Object... args) {
        Log.d(tag, format(msg, args), thrown(args));
    }

    public void d(Throwable t) {
        Log.d(tag, prefix + t, t);
    }

    public void w(String msg, Object... args) {
        Log.w(tag, format(msg, args), thrown(args));
    }

    public void w(Throwable t) {
        Log.w(tag, prefix + t, t);
    }

    public void e(String msg, Object... args) {
        Log.e(tag, format(msg, args), thrown(args));
    }

    public void e(Throwable t) {
        Log.e(tag, prefix + t, t);
    }

    private String format(String msg, Object... args) {
        try {
            return prefix + (args.length == 0 ? msg : String.format(msg, args));
        } catch (RuntimeException e) {
            return prefix + msg;
        }
    }

    private static Throwable thrown(Object... args) {
        return args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
    }
}
