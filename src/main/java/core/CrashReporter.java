/*
 * Singleton that logs a throwable to logcat at error level with its message, or "null" when it has
 * none.
 */
package core;

import android.util.Log;

public class CrashReporter {
    private static final CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    public void report(Throwable t) {
        Log.e("CrashReporter", String.valueOf(t.getMessage()), t);
    }
}
