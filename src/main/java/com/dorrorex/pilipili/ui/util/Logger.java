/*
 * Static logging wrapper that does nothing unless enabled is set. Otherwise it tags each line with
 * the calling file's name and prefixes it with the caller's method and line. The caller is read
 * from a fresh stack trace into static fields, so captureCaller must run right before
 * formatMessage within each call.
 */
package com.dorrorex.pilipili.ui.util;

import android.util.Log;

public class Logger {

    static String tag;
    static String methodName;
    static int lineNumber;

    public static boolean enabled = false;

    private Logger() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static String formatMessage(String msg) {
        // Produces, for example, "[onCreate:42]loading", with no space after the bracket.
        return new StringBuffer()
                .append("[").append(methodName).append(":").append(lineNumber).append("]")
                .append(msg)
                .toString();
    }

    private static void captureCaller(StackTraceElement[] stack) {
        // Index 1 is the method that called the log method, since index 0 is the log method
        // itself. Stripping the last five characters removes ".java", so Foo.java becomes the tag
        // Foo.
        Logger.tag = stack[1].getFileName();
        Logger.tag = tag.substring(0, tag.length() - 5);
        Logger.methodName = stack[1].getMethodName();
        Logger.lineNumber = stack[1].getLineNumber();
    }

    public static void logError(String msg) {
        if (isEnabled()) {
            captureCaller(new Throwable().getStackTrace());
            Log.e(Logger.tag, Logger.formatMessage(msg));
        }
    }

    public static void logInfo(String msg) {
        if (isEnabled()) {
            captureCaller(new Throwable().getStackTrace());
            Log.i(Logger.tag, Logger.formatMessage(msg));
        }
    }

    public static void logDebug(String msg) {
        if (isEnabled()) {
            captureCaller(new Throwable().getStackTrace());
            Log.d(Logger.tag, Logger.formatMessage(msg));
        }
    }

    public static void logVerbose(String msg) {
        if (isEnabled()) {
            captureCaller(new Throwable().getStackTrace());
            Log.v(Logger.tag, Logger.formatMessage(msg));
        }
    }

    public static void logWarn(String msg) {
        if (isEnabled()) {
            captureCaller(new Throwable().getStackTrace());
            Log.w(Logger.tag, Logger.formatMessage(msg));
        }
    }

    public static void logWtf(String msg) {
        if (isEnabled()) {
            captureCaller(new Throwable().getStackTrace());
            Log.wtf(Logger.tag, Logger.formatMessage(msg));
        }
    }
}
