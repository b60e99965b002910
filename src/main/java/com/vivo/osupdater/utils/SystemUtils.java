package com.vivo.osupdater.utils;

import java.lang.reflect.Method;

/**
 * Reflective access to the hidden android.os.SystemProperties; Method lookups are cached after
 * first success.
 */
public class SystemUtils {
    private static Method getPropertyMethod = null;
    private static Method getPropertyWithDefaultMethod = null;
    private static final String TAG = "OsUpdater/SystemUtils";

    public static String get(String key) {
        // Returns null if reflection fails.
        String ret = null;
        try {
            if (getPropertyMethod == null) {
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                getPropertyMethod = SystemProperties.getMethod("get", String.class);
            }

            ret = (String)getPropertyMethod.invoke(null, key);
        } catch (Exception e) {
            LogUtils.error(TAG, "Platform error: " + e.toString());
        }

        return ret;
    }

    public static String get(String key, String defaultValue) {
        // Returns defaultValue if reflection fails.
        String value = defaultValue;
        try {
            if (getPropertyWithDefaultMethod == null) {
                Class SystemProperties = Class.forName("android.os.SystemProperties");
                getPropertyWithDefaultMethod = SystemProperties.getMethod("get", String.class,
                        String.class);
            }

            value = (String)getPropertyWithDefaultMethod.invoke(null, key, defaultValue);
        } catch (Exception e) {
            LogUtils.error(TAG, "Platform error: " + e.toString());
        }

        return value;
    }
}
