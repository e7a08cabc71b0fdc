/*
 * Static logging helpers that hand each message to android.util.Log at a fixed priority (debug,
 * info, verbose or error); nothing here filters by level, so which lines appear is left to the
 * platform's log settings.
 */
package logging;

import android.util.Log;

/**
 * The app's log: every method writes one line through android.util.Log under the given tag. The
 * names are the ones the callers use; they differ only in the log priority.
 */
public class Logger {

    /**
     * Private and empty: the class has no instances and is reached only through its static
     * methods.
     */
    private Logger() {
    }

    /**
     * Every method routes its message through here, since android.util.Log rejects a null message
     * with an exception; a null msg is written as the four letters "null" instead.
     */
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    // Debug priority.
    public static void log(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void logMessage(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void print(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    public static void LOGD(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    // Info priority.
    public static void info(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void c(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    // Verbose priority.
    public static void verbose(String tag, String msg) {
        Log.v(tag, text(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, text(msg));
    }

    // Error priority.
    public static void error(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void error(String tag, String msg, Throwable tr) {
        // The throwable's stack trace is written after the message as part of the same entry.
        Log.e(tag, text(msg), tr);
    }

    public static void logError(String tag, String msg, Throwable tr) {
        Log.e(tag, text(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void a(String tag, String msg) {
        Log.e(tag, text(msg));
    }
}
