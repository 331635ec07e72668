/*
 * Sends log lines to Crashlytics as breadcrumbs instead of logcat, each prefixed with a level
 * letter and the tag. debug and verbose do nothing. errorWithThrowable also records a non-null
 * throwable as a non-fatal exception.
 */
package app.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class Logger {
    public static void error(String tag, String message) {
        log(Log.ERROR, tag, message);
    }

    public static void errorWithThrowable(String tag, Throwable tr, String message) {
        log(Log.ERROR, tag, message);
        // With a null throwable only the message is logged.
        if (tr != null) {
            FirebaseCrashlytics.getInstance().recordException(tr);
        }
    }

    public static String truncateTag(String tag) {
        // Tags over 23 characters are cut to their first 22, so a 30-character tag keeps 22 and a
        // 23-character tag is left whole.
        return tag.length() > 23 ? tag.substring(0, 22) : tag;
    }

    public static void debug(String tag, String message) {
    }

    public static void verbose(String tag, String message) {
    }

    public static void info(String tag, String message) {
        log(Log.INFO, tag, message);
    }

    public static void warn(String tag, String message) {
        log(Log.WARN, tag, message);
    }

    private static void log(int level, String tag, String message) {
        // Produces "E/Tag:message" with no space after the colon. Any level other than the four
        // checked gets no prefix.
        StringBuilder logMessageSb = new StringBuilder(tag + ":");
        if (level == Log.DEBUG) {
            logMessageSb.insert(0, "D/");
        } else if (level == Log.INFO) {
            logMessageSb.insert(0, "I/");
        } else if (level == Log.WARN) {
            logMessageSb.insert(0, "W/");
        } else if (level == Log.ERROR) {
            logMessageSb.insert(0, "E/");
        }
        logMessageSb.append(message);
        FirebaseCrashlytics.getInstance().log(logMessageSb.toString());
    }
}
