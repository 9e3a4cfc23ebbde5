/*
 * Thin wrapper over Android logging that writes every message under one shared tag. Output is
 * filtered by a global on/off switch and a minimum priority, and Pushwit can change both at
 * runtime.
 */
package com.zenberel.pushwit;

import android.util.Log;

class PushLog {

    static boolean logEnabled = true;
    /**
     * Android priority constants rise from VERBOSE to ERROR, so with the default INFO only info,
     * warn and error messages pass the checks below.
     */
    static int lowestLevel = Log.INFO;
    static String tag = "PushWith";

    /**
     * The one-argument methods forward with a null throwable, so each level's filtering lives only
     * in its two-argument form.
     */
    public static void d(String message) {
        d(message, null);
    }

    public static void e(String message) {
        e(message, null);
    }

    public static void i(String message) {
        i(message, null);
    }

    public static void w(String message) {
        w(message, null);
    }

    public static void v(String message) {
        v(message, null);
    }

    public static void logLongText(String message) {
        if (logEnabled && lowestLevel >= Log.VERBOSE) {
            v("=========");
            // The text is logged in chunks: a 2500-character message becomes pieces of 1000, 1000
            // and 500, bracketed by separator lines.
            while (message.length() > 0) {
                if (message.length() > 1000) {
                    String part = message.substring(0, 1000);
                    message = message.substring(1000, message.length());
                    v(part);
                } else {
                    v(message);
                    message = "";
                }
            }
            v("=========");
        }
    }

    public static void d(String message, Throwable throwable) {
        if (logEnabled && lowestLevel <= Log.DEBUG) {
            Log.d(tag, message, throwable);
        }
    }

    public static void e(String message, Throwable throwable) {
        if (logEnabled && lowestLevel <= Log.ERROR) {
            Log.e(tag, message, throwable);
        }
    }

    public static void i(String message, Throwable throwable) {
        if (logEnabled && lowestLevel <= Log.INFO) {
            Log.i(tag, message, throwable);
        }
    }

    public static void w(String message, Throwable throwable) {
        if (logEnabled && lowestLevel <= Log.WARN) {
            Log.w(tag, message, throwable);
        }
    }

    public static void v(String message, Throwable throwable) {
        if (logEnabled && lowestLevel <= Log.VERBOSE) {
            Log.v(tag, message, throwable);
        }
    }
}
