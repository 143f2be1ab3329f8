/*
 * Static wrappers over android.util.Log: debug and d both log at debug level, e logs an error
 * string, error logs a throwable.
 */
package app.core;

import android.util.Log;

public class AppLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, Throwable t) {
        // String.valueOf turns a null message into the text "null".
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
