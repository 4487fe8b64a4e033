/*
 * Routes the SDK's messages and errors to the Android log. A class tag becomes its simple name,
 * and a null message is printed as "null" text rather than passed on as null.
 */
package com.milerix.manager.log;

import android.util.Log;

/**
 * The SDK's log, written to the Android log.
 */
public class APLog {

    /**
     * There is no DEBUG level, so messages print at VERBOSE, INFO, WARN or ERROR only.
     */
    public enum Level {
        VERBOSE(Log.VERBOSE), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

        private final int priority;

        Level(int priority) {
            this.priority = priority;
        }
    }

    public static void printAPLog(String tag, String msg) {
        printAPLog(Level.INFO, tag, msg);
    }

    public static void printAPLog(Class<?> tag, String msg) {
        printAPLog(Level.INFO, tag, msg);
    }

    public static void printAPLog(Level level, Class<?> tag, String msg) {
        printAPLog(level, tag.getSimpleName(), msg);
    }

    public static void printAPLog(Level level, String tag, String msg) {
        Log.println(level.priority, tag, String.valueOf(msg));
    }

    public static void printError(String tag, Exception e) {
        // getMessage() may be null, so it is turned into text; the exception itself carries the
        // stack trace.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void printError(Class<?> tag, Exception e) {
        printError(tag.getSimpleName(), e);
    }
}
