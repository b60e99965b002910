/*
 * Wraps Settings.System reads and writes so that a null resolver, an empty setting name or any
 * thrown exception never reaches the caller. Reads fall back to 0, 0L, a supplied default or null.
 * Writes are skipped or fail silently, with exceptions only printed.
 */
package com.vivo.security.identity.utils;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;

public final class SystemSettingUtils {
    /**
     * Null, used as the fallback of the one-argument getString.
     */
    public static final String NULL_STRING = null;

    private SystemSettingUtils() {
    }

    public static int getInt(ContentResolver resolver, String name) {
        int value = 0;
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                // This overload throws SettingNotFoundException when the setting is absent or
                // unparseable; the catch below turns that into 0, which is indistinguishable from
                // a stored 0.
                value = Settings.System.getInt(resolver, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    public static long getLong(ContentResolver resolver, String name) {
        long value = 0L;
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                value = Settings.System.getLong(resolver, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    public static String getString(ContentResolver resolver, String name, String defaultValue) {
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                // When the lookup runs without throwing, its result replaces the default even if
                // it is null, so the default applies only to a null resolver, an empty name or an
                // exception.
                defaultValue = Settings.System.getString(resolver, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    public static String getString(ContentResolver resolver, String name) {
        String value = NULL_STRING;
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                value = Settings.System.getString(resolver, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    public static void putInt(ContentResolver resolver, String name, int value) {
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                // Write failures are caught and printed, so the caller gets no signal that the
                // value was not stored.
                Settings.System.putInt(resolver, name, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void putLong(ContentResolver resolver, String name, long value) {
        if (resolver != null && !TextUtils.isEmpty(name)) {
            try {
                Settings.System.putLong(resolver, name, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void putString(ContentResolver resolver, String name, String value) {
        // A null or empty value is never written, so this cannot set a setting to an empty string.
        if (resolver != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            try {
                Settings.System.putString(resolver, name, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
