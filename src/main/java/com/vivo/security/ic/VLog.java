/*
 * Static pass-throughs, one per log level. Each hands its tag, message and optional throwable
 * unchanged to android.util.Log, so the library's logging goes through one place.
 */
package com.vivo.security.ic;

import android.util.Log;

/**
 * The library's log calls, over android.util.Log.
 */
public class VLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
