/*
 * Derives a build number string from Android system properties, read reflectively through
 * android.os.SystemProperties.get, and picks the property according to which variant flags are
 * set. getSystemProperties is the single reader, and every lookup falls back to a default supplied
 * by the caller.
 */
package com.vivo.security.identity.utils;

import android.os.Build;

import java.lang.reflect.Method;

public final class PhoneUtils {
    /**
     * Throwing here stops instantiation even through reflection, so the class is only a holder of
     * static methods.
     */
    private PhoneUtils() {
        throw new UnsupportedOperationException("");
    }

    /**
     * Checks variants in a fixed order: net-entry first, then CMCC, then the default property;
     * each falls back to Build.DISPLAY when its property is empty.
     */
    public static String getBuildNumber() {
        String buildNumber = "";
        if (isForNetEntry()) {
            buildNumber = getSystemProperties("ro.build.netaccess.version", Build.DISPLAY);
        } else if (isForCMCC()) {
            buildNumber = getSystemProperties("ro.cmcc.version", Build.DISPLAY);
        } else {
            buildNumber = getSystemProperties("ro.build.version.bbk", Build.DISPLAY);
            // When ro.sys.optr.version is "1", only the first underscore is rewritten, so
            // "PD1234_A_1.2" becomes "PD1234-YD_A_1.2"; a value without an underscore is left as
            // it is.
            if (getSystemProperties("ro.sys.optr.version", "0").equals("1") && buildNumber.indexOf("_") >= 0) {
                buildNumber = buildNumber.replaceFirst("_", "-YD_");
            }
        }

        return buildNumber;
    }

    private static boolean isForCMCC() {
        return getSystemProperties("ro.vivo.op.entry", "no").contains("CMCC");
    }

    private static boolean isForNetEntry() {
        return "yes".equals(getSystemProperties("ro.vivo.net.entry", "no"));
    }

    /**
     * A null or empty property value and any reflection failure both return defaultValue, so
     * callers cannot tell a missing property from one that failed to read.
     */
    public static String getSystemProperties(String key, String defaultValue) {
        String value;
        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method getMethod = systemProperties.getMethod("get", String.class);
            value = (String)getMethod.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
            value = defaultValue;
        }

        return value != null && value.length() != 0 ? value : defaultValue;
    }
}
