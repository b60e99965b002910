/*
 * Typed read and write helpers over a named SharedPreferences file opened in private mode. Each
 * call looks the file up by the given name, so the name must be passed every time. Setters write
 * with commit, which blocks until the write finishes and returns whether it succeeded. Getters
 * return the default when the key is missing; reading a key with a different type than it was
 * written with throws ClassCastException from SharedPreferences.
 */
package com.vivo.osupdater.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    /**
     * Key and file-name constants for callers; nothing in this class uses them itself.
     */
    public static final String ALREADY_CHECKED_KEY = "already_checked";
    public static final String LAST_REQUEST_JOIN_TIME_KEY = "last_request_join_time";
    public static final String PREFS_FILE_NAME = "osupdater.xml";

    public static boolean setInt(Context context, String key, int value, String fileName) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // commit runs on the calling thread, so a call from the main thread waits for the disk
        // write. It returns false if the write failed.
        return settings.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue, String fileName) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    public static boolean setLong(Context context, String key, long value, String fileName) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return settings.edit().putLong(key, value).commit();
    }

    public static long getLong(Context context, String key, long defaultValue, String fileName) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    public static boolean setBoolean(Context context, String key, boolean value, String fileName) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return settings.edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue, String
            fileName) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    public static boolean setString(Context context, String key, String value, String fileName) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return settings.edit().putString(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue,
            String fileName) {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }
}
