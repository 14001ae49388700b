/*
 * Offers static verbose, debug, info, warn and error logging calls that each take a caller object
 * and any number of message strings. Every one of these bodies is empty, so a call writes nothing,
 * although callers still build their message strings before calling.
 */
package com.dorrorex.pilipili.core;

public class Logger {
    private static final String SEPARATOR = " ";

    private static String joinWithSpaces(String... messages) {
        StringBuilder builder = new StringBuilder();
        for (String message : messages) {
            builder.append(message).append(SEPARATOR);
        }
        return builder.toString();
    }

    public static void logVerbose(Object logger, String... messages) {
    }

    public static void logDebug(Object logger, String... messages) {
    }

    public static void logInfo(Object logger, String... messages) {
    }

    public static void logWarn(Object logger, String... messages) {
    }

    public static void logError(Object logger, String... messages) {
    }

}
