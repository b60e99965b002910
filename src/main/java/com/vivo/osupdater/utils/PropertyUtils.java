/*
 * Reads system properties through SystemUtils under two override rules. getPropertyOrDefault and
 * getBooleanOverride use a non-empty property value only while the debug property is exactly
 * "true"; getBooleanProperty uses any non-empty value. Boolean.valueOf parses any value other than
 * "true" (in any case) as false.
 */
package com.vivo.osupdater.utils;

import android.text.TextUtils;

public class PropertyUtils {

    public static final String PROP_SERVER_ADDR = "persist.sys.u.server.addr";

    public static final String PROP_PLAIN_LOG = "persist.sys.u.plain.log";

    private static final String PROP_DEBUG = "persist.sys.u.debug";

    public static final String PROP_IMEI = "persist.sys.u.imei";

    public static final String PROP_VERSION = "persist.sys.u.version";

    private static boolean isDebugEnabled() {
        return "true".equals(SystemUtils.get(PROP_DEBUG, "false"));
    }

    public static String getPropertyOrDefault(String property, String value) {
        // SystemUtils.get returns null on reflection failure, and TextUtils.isEmpty treats null
        // like empty, so the default wins.
        String sVal = SystemUtils.get(property);

        if (isDebugEnabled() && !TextUtils.isEmpty(sVal)) {
            return sVal;
        }

        return value;
    }

    public static boolean getBooleanOverride(String property, boolean value) {
        String sVal = SystemUtils.get(property);

        if (isDebugEnabled() && !TextUtils.isEmpty(sVal)) {
            return Boolean.valueOf(sVal);
        }

        return value;
    }

    public static boolean getBooleanProperty(String property, boolean value) {
        String sVal = SystemUtils.get(property);

        if (!TextUtils.isEmpty(sVal)) {
            return Boolean.valueOf(sVal);
        }

        return value;
    }
}
